/*
 * For a questionnaire assessment, creates one new object for each question whose score falls below
 * a threshold and which has a positive maximum risk score. The object type and threshold come from
 * custom properties, with defaults. Each object is named from the questionnaire and question
 * titles and described with the question and its answer. The configured field setters are then
 * applied, the object is saved under the assessment's primary parent, and the question's
 * attachments are linked to it through a cache built beforehand.
 */
package com.ibm.openpages.api.service.local.workflow.actions;

import com.ibm.openpages.api.ObjectAlreadyExistsException;
import com.ibm.openpages.api.OpenPagesException;
import com.ibm.openpages.api.metadata.ITypeDefinition;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.questionnaire.IAttachment;
import com.ibm.openpages.api.questionnaire.IQuestion;
import com.ibm.openpages.api.questionnaire.IQuestionOption;
import com.ibm.openpages.api.questionnaire.IQuestionnaire;
import com.ibm.openpages.api.resource.IGRCObject;
import com.ibm.openpages.api.resource.IResourceFactory;
import com.ibm.openpages.api.service.IMetaDataService;
import com.ibm.openpages.api.service.IQuestionnaireService;
import com.ibm.openpages.api.service.IResourceService;
import com.ibm.openpages.api.service.ejb.workflow.impl.WFServiceException;
import com.ibm.openpages.api.service.local.questionnaire.QuestionnaireConstants;
import com.ibm.openpages.api.workflow.IWFFieldSetter;
import com.ibm.openpages.api.workflow.WFException;
import com.ibm.openpages.api.workflow.actions.AbstractCustomAction;
import com.ibm.openpages.api.workflow.actions.IWFCustomProperty;
import com.ibm.openpages.api.workflow.actions.IWFOperationContext;
import com.ibm.openpages.api.workflow.actions.util.WFActionUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuestionnaireScoreAssessmentAction extends AbstractCustomAction implements QuestionnaireConstants {
	
	/**
	 * PROP_THRESHOLD = "threshold"
	 */
	public static final String PROP_THRESHOLD = "threshold";
	
	/**
	 * Used when the threshold property is missing or is not an integer.
	 */
	private static final int defaultThreshold = 5;
	
	/**
	 * ObjectType
	 */
	public static final String PROP_OBJECT_TYPE = "objectType";
	
	/**
	 * Used when looking up the configured type throws.
	 */
	private static final String defaultObjectType = "SOXIssue";
	
	public QuestionnaireScoreAssessmentAction(IWFOperationContext context, List<IWFCustomProperty> properties) {
		super(context, properties);
		
	}

	@Override
	protected void process() throws Exception {
		IWFOperationContext context = getContext();
		IGRCObject object = context.getResource();

		IQuestionnaireService qService = context.getServiceFactory().createQuestionnaireService();
		IResourceService resSvc = context.getServiceFactory().createResourceService();
		IMetaDataService mdSvc = context.getServiceFactory().createMetaDataService();
		IResourceFactory resFactory = resSvc.getResourceFactory();
		
		if (!object.getType().getName().equals(OBJECT_QUESTIONNAIRE_ASSESSMENT)) {
			return;
		}

		String type = this.getPropertyValue(PROP_OBJECT_TYPE);
		String value = this.getPropertyValue(PROP_THRESHOLD);
		
		ITypeDefinition objectType = null;

		try {
			objectType = mdSvc.getType(type);
		} catch (Exception e) {
			objectType = mdSvc.getType(defaultObjectType);
		}
		
		int threshold = 0;
		
		// For example, a value of null or "abc" makes parseInt throw, so the threshold becomes 5.
		try {
			threshold = Integer.parseInt(value);
		} catch (Exception e) {
			threshold = defaultThreshold;
		}

		IQuestionnaire questionnaire = qService.getQuestionnaire(object.getId());

		List<IQuestion> questions = questionnaire.getQuestions();
		
		Map<Id, List<Id>>attachments = createAttachmentCache(questionnaire);
		
		// Holds names built in this run, so repeated question titles can be told apart.
		List<String> existingTitles = new ArrayList<String>();
		
		for (int i = 0; i < questions.size(); i++) {
			IQuestion question = questions.get(i);
			// With a threshold of 5, a score of 4 qualifies and a score of 5 does not; questions
			// with no score or a maximum risk score of 0 are skipped.
			if (question.getScore() != null && question.getMaxRiskScore() > 0 && question.getScore() < threshold) {
				StringBuffer name = new StringBuffer();
				name.append(questionnaire.getTitle());
				if (question.getTitle() != null) {
					name.append(": " + question.getTitle());
					// A repeated name gets the question index; for example, a second "QN: Risk" at
					// index 3 becomes "QN: Risk (3)". Only names from this run are checked.
					if (existingTitles.contains(name.toString())) {
						name.append(" (" + i + ")");
					}
				} else {
					// An untitled question is named with its index, for example "QN_Q2".
					name.append("_Q" + i);
				}
				existingTitles.add(name.toString());
				
				
				IGRCObject newObject = resFactory.createGRCObject(name.toString(), objectType);
				newObject.setPrimaryParent(object.getPrimaryParent());
				
				StringBuffer description = new StringBuffer();
				// The description is the quoted question description, a blank line, the answerer's
				// display name in the user's locale, and then the answer text.
				description.append('"' + question.getDescription() + '"');
				description.append("\n\n");
				description.append(question.getAnsweredBy().getDisplayName(context.getUser().getLocale()) + " : ");
				
				// Selected option labels are written in option order. ", " follows a label while
				// more than one selection remains, and each matched value is removed, so
				// selections [1,3] over options A=1, B=2, C=3 give "A, C".
				switch(question.getAnswerType()) {
					case MULTI_CHECK:
						List<Integer> selections = (List<Integer>) question.getAnswer();
						for (IQuestionOption option : question.getOptions()) {
							if (selections.isEmpty()) {
								break;
							}
							Integer val = option.getValue();
							if (selections.contains(option.getValue())) {
								description.append(option.getLabel());
								if (selections.size() > 1) {
									description.append(", ");
								}
								selections.remove(val);
							}
						}
						break;
						
					case RADIO:
						Integer selection = (Integer) question.getAnswer();
						// Writes the label of the first option whose value equals the chosen one.
						for (IQuestionOption option : question.getOptions()) {
							if (option.getValue() == selection.intValue()) {
								description.append(option.getLabel());
								break;
							}
						}
						break;
						
					
					default:
						// Other answer types write the answer's string form.
						description.append(question.getAnswer());

				}

				newObject.setDescription(description.toString());
				
	
				List<IWFFieldSetter> setFields = this.getFields();
				if (setFields != null && !setFields.isEmpty()) {
					for (IWFFieldSetter field : getFields()) {
						// Only setters aimed at the new object's type are applied.
						if (field.getField().getObjectType().equals(objectType.getName())) {
							WFActionUtil.setFieldValue(context, newObject, field);
						}
					}
				}
				
				try {
					newObject = resSvc.saveResource(newObject);
					// Attachments are associated only after the save, because the association
					// needs the saved object's ID.
					if (attachments.get(question.getId())!=null) {
						resSvc.associate(newObject.getId(), Collections.emptyList(), attachments.get(question.getId()));
					}
				}  catch (ObjectAlreadyExistsException e) {
					// an object with this name already exists; skip it
				}
				catch (OpenPagesException ope) {
					// A WFServiceException wrapped in an OpenPagesException is unwrapped and
					// rethrown; other OpenPagesExceptions are rethrown as they are, and any other
					// failure is wrapped with the transition and object names.
					if (ope.getCause() instanceof WFServiceException) {
						throw (WFServiceException)ope.getCause();
					}
					else {
						throw ope;
					}

				} catch (Exception e) {
					throw new WFServiceException(WFException.ERROR_CREATING_NEW_OBJECT, Arrays.asList(new Object[]{ context.getTransition().getName(),newObject.getName()}), e);
				}
				finally {
					// Runs after every save attempt, whether it succeeded or failed.
					context.clearObjectsCache();
				}
				
			}
		}
		 

	}
	
	/**
	 * Groups attachment IDs by their question ID. A question with no attachments has no entry, so
	 * the lookup in process returns null and association is skipped.
	 */
	private Map<Id,List<Id>> createAttachmentCache(IQuestionnaire sourceQn) {
		Map<Id,List<Id>>sourceAttachmentMap = new HashMap<Id,List<Id>>();
		for (IAttachment attachment : sourceQn.getAttachments()) {
			List<Id> attachments = sourceAttachmentMap.get(attachment.getQuestionId());
			if (attachments == null) {
				attachments = new ArrayList<Id>();
				sourceAttachmentMap.put(attachment.getQuestionId(), attachments);
			}
			attachments.add(attachment.getId());
		}
		return sourceAttachmentMap;
	}
	
	
}
