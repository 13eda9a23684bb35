/*
 * Read-only view of one transition comment: its date, owner and text.
 */
package com.ibm.openpages.api.workflow;

import java.util.Date;

public interface IWFTransitionComment
{
    Date getCommentDate();
    
    String getCommentOwner();
    
    String getCommentValue();
}
