package com.ibm.openpages.api.questionnaire;

import com.ibm.openpages.api.metadata.Id;

import java.util.ArrayList;
import java.util.List;

/**
 * Information for review before calling the Launch Program API
 * 
 * @see LaunchProgramOptions
 */
public class ProgramValidationResult
{
	private Id templateId;
	private Id assetContentTypeId;
	private int totalAssets;
	private int totalAssessments;
	private String messageKey;
	private List<String> messageParams;
	
	// the id of the template to copy from
	private Id copyFromTemplateId;
	
	// the copy to and copy from templates have the same questions
	private boolean allQuestionsMatched;
	
	// the number of matching questions between the copied to and from
	// templates
	private int totalMatchingQuestions;
	
	/**
	 * This form leaves copyFromTemplateId null, allQuestionsMatched false and
	 * totalMatchingQuestions 0.
	 */
	public ProgramValidationResult( Id templateId, Id assetContentTypeId, int numObjects, int numAssessments,
			String messageKey, List<String> messageParams )
	{
		this.templateId = templateId;
		this.assetContentTypeId = assetContentTypeId;			
		// numObjects is stored as the asset total.
		this.totalAssets = numObjects;
		this.totalAssessments = numAssessments;
		this.messageKey = messageKey;
		this.messageParams = messageParams;
	}
	
	public ProgramValidationResult( Id templateId, Id assetContentTypeId, int numObjects, int numAssessments,
			String messageKey, List<String> messageParams, Id copyFromTemplateId,
			boolean allQuestionsMatched, int totalMatchingQuestions )
	{
		this( templateId, assetContentTypeId, numObjects, numAssessments, messageKey, messageParams );
		
		this.copyFromTemplateId = copyFromTemplateId;
		this.allQuestionsMatched = allQuestionsMatched;
		this.totalMatchingQuestions = totalMatchingQuestions;
	}

	public Id getTemplateId() { return templateId; }
	public Id getAssetContentTypeId() { return assetContentTypeId; }
	public int getTotalAssets() { return totalAssets; }
	public int getTotalAssessments() { return totalAssessments; }
	
	/**
	 * Returns the message key, not formatted text; getParams supplies the values that fill it.
	 */
	public String getWarningMessage() 
	{ 
		return messageKey; 
	}
	
	/**
	 * Replaces a null list with an empty mutable one on first call, so callers never get null. A
	 * list passed to the constructor is stored and returned as given.
	 */
	public List<String> getParams() 
	{ 
		if (messageParams == null)
			messageParams = new ArrayList<String>();
		return messageParams; 
	}

	public Id getCopyFromTemplateId() { return copyFromTemplateId; }
	public boolean getAllQuestionsMatched() { return allQuestionsMatched; }
	public int getTotalMatchingQuestions() { return totalMatchingQuestions; }
	
}
