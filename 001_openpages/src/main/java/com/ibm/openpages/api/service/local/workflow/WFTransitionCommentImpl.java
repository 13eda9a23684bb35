package com.ibm.openpages.api.service.local.workflow;

import com.ibm.openpages.api.workflow.IWFTransitionComment;

import java.io.Serializable;
import java.util.Date;

/**
 * Plain holder for a transition comment. No field is checked, so any may be null, and the
 * no-argument constructor leaves all three null.
 */
public class WFTransitionCommentImpl implements IWFTransitionComment, Serializable
{
    /**
     * Keep this fixed while the serialized fields stay the same, or instances already stored will
     * fail to deserialize.
     */
    private static final long serialVersionUID = -2244614798310732059L;

    private Date commentDate;
    private String commentOwner;
    private String commentValue;

    /**
     * Create an instance of WFTransitionCommentImpl
     */
    public WFTransitionCommentImpl()
    {
        super();
    }

    /**
     * Constructor.
     * 
     * @param commentDate
     *            Date of the comment
     * @param commentOwner
     *            Owner name of the comment
     * @param commentValue
     *            Comment value
     */
    public WFTransitionCommentImpl(Date commentDate, String commentOwner, String commentValue)
    {
        super();

        // The Date is kept by reference here and in setCommentDate, so later changes to the
        // caller's Date show through getCommentDate.
        this.commentDate = commentDate;
        this.commentOwner = commentOwner;
        this.commentValue = commentValue;
    }

    /**
     * Date the comment was added
     * 
     * @return a Date
     */
    @Override
    public Date getCommentDate()
    {
        return commentDate;
    }

    /**
     * Set the date of the comment
     * 
     * @param commentDate
     *            a Date
     */
    public void setCommentDate(Date commentDate)
    {
        this.commentDate = commentDate;
    }

    /**
     * Owner name of the comment
     * 
     * @return a String
     */
    @Override
    public String getCommentOwner()
    {
        return commentOwner;
    }

    /**
     * Set the owner name of the comment
     * 
     * @param commentOwner
     *            a String
     */
    public void setCommentOwner(String commentOwner)
    {
        this.commentOwner = commentOwner;
    }

    /**
     * Value of the comment
     * 
     * @return a String
     */
    @Override
    public String getCommentValue()
    {
        return commentValue;
    }

    /**
     * Set the value of the comment
     * 
     * @param commentValue
     *            a String
     */
    public void setCommentValue(String commentValue)
    {
        this.commentValue = commentValue;
    }
}
