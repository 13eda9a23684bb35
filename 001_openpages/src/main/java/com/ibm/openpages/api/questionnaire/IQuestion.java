package com.ibm.openpages.api.questionnaire;

import com.ibm.openpages.api.security.IUser;

import java.util.Date;
import java.util.List;

/**
 * This interface represents a Questionnaire question.
 *
 * @see IQuestionnaireFactory#createQuestion(com.ibm.openpages.api.metadata.Id)
 */
public interface IQuestion extends IQuestionnaireBase
{
	/**
	 * Get the answer type of the question
	 *
	 * @return the answer type
	 */
	public AnswerType getAnswerType();

	/**
	 * Set the answer type for the question
	 *
	 * @param answerType
	 */
	public void setAnswerType( final AnswerType answerType );

	/**
	 * Get the options in the question
	 *
	 * @return the options
	 */
	public List<IQuestionOption> getOptions();

	/**
	 * Set the options in the question
	 *
	 * @param options
	 */
	public void setOptions( final List<IQuestionOption> options );
	
	/**
	 * Set the columns for the table question
	 *
	 * @param tableColumns
	 */
	public void setTableColumns( final List<IQuestionTableColumn> tableColumns );
	
	/**
	 * Get the columns for a table question
	 * 
	 * @return the columns
	 */
	public List<IQuestionTableColumn> getTableColumns();

	/**
	 * Get the visibility dependency of the question
	 *
	 * @return the dependency
	 */
	public IQuestionDependency getVisibilityDependency();

	/**
	 * Set the visibility dependency of the question
	 *
	 * @param dependency
	 */
	public void setVisibilityDependency( final IQuestionDependency dependency );

	/**
	 * Set the weight of the question
	 *
	 * @param weight
	 */
	public void setWeight( int weight );

	/**
	 * Get the weight of the question
	 *
	 * @return the weight
	 */
	public int getWeight();

	/**
	 * Gets the score result from the user response to the weighted question
	 *
	 * @return the score result
	 */
	public Float getScore();

	/**
	 * Gets the maxRiskScore from the question
	 */
	public Float getMaxRiskScore();
	
	/**
	 * Check if the question is hidden
	 *
	 * @return true if hidden
	 */
	public boolean isHidden();

	/**
	 * Check if the question has required evidence
	 *
	 * @return true if necessary
	 */
	public boolean hasRequiredEvidences();

	/**
	 * Gets the answer value to the question
	 * The object type can be any one of:
	 * <li>String</li>
	 * <li>String array</li>
	 * <li>List&lt;Array&lt;String&gt;&gt;</li>
	 * <li>String for a textarea</li>
	 * <li>Array of strings for a multi-check</li>
	 * 
	 * @return the answer
	 */
	public Object getAnswer();

	/**
	 * Sets the answer of the question. This
	 * answer must be one of the options assigned to this question.
	 * The object type can be any one of:
	 * <li>String</li>
	 * <li>String array</li>
	 * <li>List&lt;List&lt;String&gt;&gt;</li>
	 * <li>String for a text area</li>
	 * 
	 * @param answer
	 */
	public void setAnswer( Object answer );

	/**
	 * List of object keys for all required modules.
	 *
	 * @return required keys
	 */
	public List<String> getRequires();

	/**
	 * Sets the list of required modules
	 *
	 * @param requires
	 */
	public void setRequires( List<String> requires );

	/**
	 * Gets the date on which this question was answered by a user
	 *
	 * @return the date
	 */
	public Date getAnsweredOnDate();

	/**
	 * Gets the user that answered this question
	 *
	 * @return the user
	 */
	public IUser getAnsweredBy();

	/**
	 * Gets the question status of this question
	 *
	 * @return the status
	 */
	public QuestionStatus getStatus();

	/**
	 * Sets the question status
	 *
	 * @param status
	 */
	public void setStatus( final QuestionStatus status );

	/**
	 * Check if comment tab should be shown
	 *
	 * @return true if comment tab should be shown
	 */
	public boolean isShowCommentTab();

	/**
	 * Sets whether or not to show the comment tab
	 *
	 * @param showCommentTab
	 */
	public void setShowCommentTab( final boolean showCommentTab );

	/**
	 * Check if attachment tab should be shown
	 *
	 * @return true if attachment tab should be shown
	 */
	public boolean isShowAttachmentTab();

	/**
	 * Sets whether or not to show the attachment tab
	 *
	 * @param showAttachmentTab
	 */
	public void setShowAttachmentTab( final boolean showAttachmentTab );
}
