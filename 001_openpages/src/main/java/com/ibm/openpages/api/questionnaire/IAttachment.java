package com.ibm.openpages.api.questionnaire;

import com.ibm.openpages.api.metadata.Id;

import java.util.Date;

/**
 * This interface represents a question level attachment
 *
 * @see IQuestionnaireFactory#createAttachment(Id, Id)
 */
public interface IAttachment
{
	/**
	 * Get the id of the attachment
	 *
	 * @return the id
	 */
	public Id getId();

	/**
	 * Get the question id for the attachment
	 *
	 * @return the question id
	 */
	public Id getQuestionId();

	/**
	 *
	 *
	 * @return the name of the author
	 */
	public String getAuthor();

	/**
	 *
	 *
	 * @return the text of the attachment
	 */
	public String getText();

	/**
	 *
	 *
	 * @return the date/time of the attachment
	 */
	public Date getTimestamp();

	/**
	 *
	 *
	 * @return the file name of the attachment
	 */
	public String getFilename();

	/**
	 *
	 *
	 * @return the file size of the attachment
	 */
	public String getFileSize();
}
