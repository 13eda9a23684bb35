package com.ibm.openpages.api.service;

import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.questionnaire.CopyAssessmentOptions;
import com.ibm.openpages.api.questionnaire.IQuestionnaire;
import com.ibm.openpages.api.questionnaire.IQuestionnaireFactory;
import com.ibm.openpages.api.questionnaire.LaunchProgramOptions;
import com.ibm.openpages.api.questionnaire.ProgramValidationResult;



/**
 * <p>The Questionnaire service could be used for management of questionnaires.</p>
 * <p>The Questionnaire service allows user to:</p> 
 * <ul>
 * <li>Get the Questionnaire factory
 * <li>Get the details of questionnaire
 * <li>Save the Questionnaire
 * <li>Do the validation for questionnaire
 * <li>Copy the answers from assessment to questionnaire
 * <li>Launch and validate a questionnaire program
 * <li>Delete assessment comments
 * </ul>
 * 
 * 
 *
 */
public interface IQuestionnaireService {

	/**
	 * <p>Returns a Questionnaire Factory instance {@link IQuestionnaireFactory}</p>
	 */
	IQuestionnaireFactory getQuestionnaireFactory();
	
	/**
	 * <p>Returns a Questionnaire object instance {@link IQuestionnaire}</p>
	 * 
	 * @param questionnaireId
	 */
	IQuestionnaire getQuestionnaire(Id questionnaireId);

	/**
	 * <p>Saves the {@link IQuestionnaire} object</p>
	 *  
	 * @param Questionnaire
	 */
	IQuestionnaire saveQuestionnaire(IQuestionnaire Questionnaire);
	
	/**
	 * <p>Validates the {@link IQuestionnaire}</p>
	 * @param questionnaireId
	 */	
	void validateQuestionnaire(Id questionnaireId);
	
	/**
	 * <p>Populates the target questionnaire by copying the answers from assessment</p>
	 * 
	 * @param questionnaire
	 * @param objectId
	 * @param options {@link CopyAssessmentOptions}
	 */
	public IQuestionnaire copyAnswersFromAssessment(IQuestionnaire questionnaire, Id objectId, CopyAssessmentOptions options)
			throws Exception;
	

	/**
	 * Launches the questionnaire program for the specified automation object
     * @param automationObjectId id of the object where the program will be launched for
     * @param options options for launching the program
     * @return the program run process id
	 */
	Id launchProgram(Id automationObjectId, LaunchProgramOptions options);

	/**
	 * Validates the questionnaire program that will be launched for the specified automation object id and with specified options.
	 * @param automationObjectId     id of the object where the program will be launched for
	 * @param options                options for launching the program
	 * @return {@link ProgramValidationResult}
	 */
	ProgramValidationResult validateProgram(Id automationObjectId, LaunchProgramOptions options);
	
	/**
	 * delete the comments for a question in the Questionnaire
	 * @param objectId
	 * @param questionRef
	 * @param commentId
	 */
	void deleteAssessmentComments(Id objectId, Id questionRef, String commentId);
	
}
