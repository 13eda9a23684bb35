package com.ibm.openpages.api.questionnaire;

import java.io.Serializable;

/**
 * Options for copying assessment answers. By default it copies answers only, adds a copied-from
 * comment and keeps answers the target already has.
 */
public class CopyAssessmentOptions implements Serializable
{
	/**
	 * Keep this fixed so serialized instances, including subclasses such as LaunchProgramOptions,
	 * still deserialize.
	 */
	private static final long serialVersionUID = -596504230637747182L;

	// The configuration name of the type of template to use
	private String questionnaireTemplateTypeName = "QuestionnaireTemplate";

	// The name of the type of questionnaire assessment
	private String questionnaireAssessmentTypeName = "QuestionnaireAssessment";

	// Indicates that the the question comments also be copied. Default false.
	private boolean copyQuestionComments = false;

	// Indicates that the the question attachments should also be copied. default false;
	private boolean copyQuestionAttachments = false;

	// Indicates if a copied-from comment should be added. Default true.
	private boolean addCopiedFromComment = true;

	// Indicates if copying should overwrite already-answered questions of the target. Default false.
	private boolean overwriteAnswers = false;
	
	public String getQuestionnaireTemplateTypeName() { return questionnaireTemplateTypeName; }
	
	/**
	 * The value is stored without a null check, so null replaces the default
	 * "QuestionnaireTemplate".
	 */
	public void setQuestionnaireTemplateTypeName( String questionnaireTemplateTypeName )
	{
		this.questionnaireTemplateTypeName = questionnaireTemplateTypeName;
	}
	
	public String getQuestionnaireAssessmentTypeName() { return questionnaireAssessmentTypeName; }
	
	public void setQuestionnaireAssessmentTypeName( String questionnaireAssessmentTypeName )
	{
		this.questionnaireAssessmentTypeName = questionnaireAssessmentTypeName;
	}
	
	public boolean isCopyQuestionComments() { return copyQuestionComments; }

	public void setCopyQuestionComments( boolean copyQuestionComments ) { this.copyQuestionComments = copyQuestionComments; }

	public boolean isCopyQuestionAttachments() { return copyQuestionAttachments; }

	public void setCopyQuestionAttachments( boolean copyQuestionAttachments )
	{
		this.copyQuestionAttachments = copyQuestionAttachments;
	}

	public boolean isAddCopiedFromComment() { return addCopiedFromComment; }

	public void setAddCopiedFromComment( boolean addCopiedFromComment )
	{
		this.addCopiedFromComment = addCopiedFromComment;
	}

	public boolean isOverwriteAnswers() { return overwriteAnswers; }

	public void setOverwriteAnswers( boolean overwriteAnswers ) { this.overwriteAnswers = overwriteAnswers; }

}
