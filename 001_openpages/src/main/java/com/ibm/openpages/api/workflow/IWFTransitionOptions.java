/*
 * Holds the comment text submitted with a workflow transition.
 */
package com.ibm.openpages.api.workflow;

public interface IWFTransitionOptions
{
    String getTransitionComment();
    
    void setTransitionComment(String transitionComment);
}
