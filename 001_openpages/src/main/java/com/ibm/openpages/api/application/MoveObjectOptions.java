package com.ibm.openpages.api.application;

import com.ibm.openpages.api.Check;
import com.ibm.openpages.api.metadata.ITypeDefinition;

import java.util.ArrayList;
import java.util.List;

/**
 * Defines options for moving an object. 
 * 
 *
 */
public class MoveObjectOptions
{
   /**
    * The default constructor for creating a MoveObjectOptions object.
    */
   public MoveObjectOptions()
   {
      // The defaults are an empty list that is not yet "defined", and ERROR on a name conflict.
      // Once the list is defined, an empty list means no child types are moved, while null means
      // all are moved.
      _childrenTypesToMove = new ArrayList<ITypeDefinition>();
      _childrenTypesDefined = false;
      _conflictBehavior = MoveConflictBehavior.ERROR;
   }
   /**
    * Gets a list of child types which should be moved.
    * @return the child types to move
    */
   public List<ITypeDefinition> getChildrenTypesToMove()
   {
      // The list is returned as is, not copied.
      return _childrenTypesToMove;
   }
   /**
    * Sets the list of child types which should be moved.
    * @param childrenTypesToMove The new child types to move. An empty list
    * can be set if no child types should be moved.  Or null if all
    * the child types should be moved.
    */
   public void setChildrenTypesToMove(List<ITypeDefinition> childrenTypesToMove)
   {
      // The list is stored without copying. Passing null clears the defined flag, which means all
      // child types are moved.
      _childrenTypesToMove = childrenTypesToMove;
      if(_childrenTypesToMove != null)
         _childrenTypesDefined = true;
      else
         _childrenTypesDefined = false;
   }
   /**
    * Determines whether child types to move have been defined.
    * @return true if it is defined.
    */
   public boolean isChildrenTypesDefined()
   {
      return _childrenTypesDefined;
   }
   /**
    * Adds an object type as a child type to be moved.
    * @param objectType The object type to add.
    */
   public void addChildrenType(ITypeDefinition objectType)
   {
      Check.checkNotNull(objectType,"objectType cannot be null");
      // After the list has been set to null, adding a type starts a new list. Only the added types
      // then count, and the flag becomes true.
      if(_childrenTypesToMove == null)
         _childrenTypesToMove = new ArrayList<ITypeDefinition>();
      _childrenTypesToMove.add(objectType);
      _childrenTypesDefined = true;
   }
   /**
    * Gets the conflict behavior
    * @return conflict behavior
    */
   public MoveConflictBehavior getConflictBehavior()
   {
      return _conflictBehavior;
   }
   /**
    * Sets the conflict behavior
    * @param conflictBehavior The new conflict behavior, cannot be null
    */
   public void setConflictBehavior(MoveConflictBehavior conflictBehavior)
   {
      Check.checkNotNull(conflictBehavior,"conflictBehavior cannot be null");
      _conflictBehavior = conflictBehavior;
   }
   
   /**
    * Gets the default options for moving objects.   The method will 
    * generate a new MoveObjectOptions instance filled with default settings.
    * The default MoveConflictBehavior is MoveConflictBehavior.ERROR.
    * @return default move object options
    */
   public static MoveObjectOptions getDefaultOptions()
   {
      // Each call builds a new instance, so callers can change the result without affecting other
      // callers.
      return new MoveObjectOptions();
   }
   
   
   private List<ITypeDefinition> _childrenTypesToMove;
   private boolean _childrenTypesDefined;
   private MoveConflictBehavior _conflictBehavior;
}
