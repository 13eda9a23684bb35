package com.ibm.openpages.api.questionnaire;

import com.ibm.openpages.api.metadata.IEnumValue;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.security.IUser;

import java.util.Date;
import java.util.List;

/**
 * This interface represents a Questionnaire.
 *
 */
public interface IQuestionnaire extends IQuestionnaireBase
{
	/**
	 * Get the sections in the Questionnaire
	 *
	 * @return the sections
	 */
	public List<ISection> getSections();

	/**
	 * Get section with the specified id
	 *
	 * @param id
	 *            the id of the section
	 * @return the section with the specified id
	 */
	public ISection getSectionBy( Id id );

	/**
	 * Get the questions in the Questionnaire
	 *
	 * @return the questions
	 */
	public List<IQuestion> getQuestions();

	/**
	 * Get the question with the specified id in the Questionnaire
	 *
	 * @return the question
	 */
	public IQuestion getQuestionBy( Id id );

	/**
	 * Get the comments associated with this questionnaire
	 *
	 * @return the comments
	 */
	public List<IComment> getComments();

	/**
	 * Get the attachments associated with this questionnaire
	 *
	 * @return the attachments
	 */
	public List<IAttachment> getAttachments();

	/**
	 * Get the status of the questionnaire assessment
	 *
	 * @return the status
	 */
	public QuestionnaireStatus getStatus();

	/**
	 * Indicates if have to respond to all of the required questions in order to
	 * be able to move the questionnaire to another state.
	 *
	 * @return true if complete is required
	 */
	public Boolean getCompletionRequired();

	/**
	 * Get the assignee of the questionnaire assessment
	 *
	 * @return the assignee
	 */
	public IUser getAssignee();

	/**
	 * Get the due date of the questionnaire assessment
	 *
	 * @return the due date
	 */
	public Date getDueDate();

	/**
	 * Get the last modified date of the questionnaire assessment
	 *
	 * @return the last modified date
	 */
	public Date getLastModifiedDate();

	/**
	 *
	 * @param section
	 */
	public void addSection( ISection section );

	/**
	 * Removes the section and its children in the Questionnaire with the
	 * specified id
	 *
	 * @param id
	 *            the id of the section to be removed
	 */
	public void removeSection( Id id );

	/**
	 * Remove question if an available one is found
	 *
	 * @param id
	 */
	public void removeQuestion( Id id );

	/**
	 *
	 * @param question
	 */
	public void addQuestion( IQuestion question );

	/**
	 *
	 *
	 * @param comment
	 */
	public void addComment( IComment comment );

	/**
	 * Adds a question-level attachment, normally built with
	 * IQuestionnaireFactory.createAttachment. The attachment's question id ties it to its
	 * question.
	 */
	public void addAttachment( IAttachment attachment );
	/**
	 * Takes the attachment object itself, unlike removeSection and removeQuestion, which take an
	 * Id. Get the instance from getAttachments.
	 */
	public void removeAttachment( IAttachment attachment );

	/**
	 *
	 *
	 * @param responseAction
	 */
	public void addResponseAction( IQuestionnaireResponseAction responseAction );
	/**
	 * Takes the response action object; get the instance to pass from getResponseActions.
	 * Counterpart of addResponseAction.
	 */
	public void removeResponseAction( IQuestionnaireResponseAction responseAction );

	/**
	 * Get the responseActions associated with this questionnaire
	 *
	 * @return the response actions
	 */
	public List<IQuestionnaireResponseAction> getResponseActions();

	/**
	 * Get the transition comment
	 *
	 * @return comment
	 */
	public String getTransitionComment();

	/**
	 * Set the transition comment
	 *
	 * @param comment
	 */
	public void setTransitionComment( final String comment );

	/**
	 * Get the current action type
	 *
	 * @return The action type
	 */
	public String getActionType();

	/**
	 * Get a list of available transitions based on current status, role, etc
	 *
	 * @return A list of transitions
	 */
	public List<IEnumValue> getAvailableTransitions();

	/**
	 * Returns plain strings, whereas getAvailableTransitions returns enumeration values;
	 * setTransition also takes a String.
	 */
	public List<String> getAvailableActions();

	/**
	 *
	 * @param transition
	 */
	public void setTransition( final String transition );

	/**
	 * Calculate Total Score
	 *
	 * @param force
	 *            - true indicates the code should recalculate ALL question
	 *            scores
	 */
	public void recalculateScore( boolean force );


	/**
	 * Gets the associated template name
	 *
	 * @return the template name
	 */
	public String getAssociatedTemplateName();

}
