package com.ibm.openpages.api.questionnaire;

import com.ibm.openpages.api.metadata.Id;

import java.util.List;

/**
 * This interface represents a questionnaire factory. It creates various types
 * of Questionnaire items.
 * <p>
 * A Questionnaire question created with this factory can be similar to the
 * following XML:
 *
 * <pre>
 * {@code
 *
 *		<question answerType="MULTI_CHECK" weight="3">
 *			<description>Question 1</description>
 *			<option label=" Option 1 " value="1" />
 *			<option label=" Option 2 " value="2" />
 *			<option label=" Option 3 " value="3" />
 *		</question>
 *}
 *
 *</pre>
 *
 * <p>
 *
 * @see IQuestionnaire
 */
public interface IQuestionnaireFactory
{

	/**
	 * Creates a new section to be used in a Questionnaire.
	 *
	 * @return the created section
	 */
	public ISection createSection();

	/**
	 * Creates a new sub section with a parent id
	 *
	 * @return the sub section
	 */
	public ISection createSubSection( Id id );

	/**
	 * Creates a new question to be used in a Questionnaire.
	 *
	 * @param id
	 *
	 * @return the created question
	 */
	public IQuestion createQuestion( Id id );

	/**
	 * Creates a new question option to be used in a question.
	 *
	 * @param label
	 * @param value
	 * @param description
	 * @param score
	 * @param requires
	 *
	 * @return the created question option
	 */
	public IQuestionOption createQuestionOption( String label, int value,
			String description, Integer score, List<String> requires );

	/**
	 * Creates a new comment to be used in a question.
	 *
	 * @deprecated Use {@link #createComment(Id, String, CommentType)} instead
	 *
	 * @param questionReportId
	 * @param text
	 * @param rejection
	 *
	 * @return the comment
	 */
	@Deprecated
	public IComment createComment( final Id questionReportId, final String text, final boolean rejection );
	
	/**
	 * Creates a new comment to be used in a question.
	 *
	 * @deprecated Use {@link #createComment(Id, String, CommentType)} instead
	 *
	 * @param questionReportId
	 * @param text
	 * @param rejection
	 * @param acceptance
	 *
	 * @return the comment
	 */
	@Deprecated
	public IComment createComment( final Id questionReportId, final String text, final boolean rejection, final boolean acceptance );

	/**
	 * Creates a new comment to be used in a question.
	 *
	 * @param questionReportId
	 * @param text
	 * @param commentType
	 * 
	 * @return the comment
	 */
	public IComment createComment( final Id questionReportId, final String text, final CommentType commentType );

	/**
	 * Creates a new attachment to be used in a question.
	 *
	 * @param questionReportId
	 * @param attachmentId
	 *
	 * @return the attachment
	 */
	public IAttachment createAttachment( final Id questionReportId, final Id attachmentId );

	/**
	 * Creates a new question table column to be used in a table question
	 *
	 * @param label
	 *
	 * @return the created question table column
	 */
	public IQuestionTableColumn createQuestionTableColumn( String label );

	/**
	 * Creates a new question dependency
	 *
	 * @return the created question dependency
	 */
	public IQuestionDependency createQuestionDependency();
}
