package com.ibm.openpages.api.application;

/**
 * Defines behaviors that are possible when encountering conflicts when moving 
 * an object.
 * 
 *
 */
public enum MoveConflictBehavior
{
   /**
    * Indicate that in the case that the specified object name conflicts with 
    * the name of another object that the existing object should be overwritten.
    */
   OVERWRITE,
   
   /**
    * Indicate that in the case that the specified object name conflicts 
    * with the name of another object that the action specified should 
    * be ignored, and the existing object should be returned instead.
    */
   USEEXISTING,
   
   /**
    * Indicates that if there is a conflict, an error should be generated.
    */
   ERROR
}
