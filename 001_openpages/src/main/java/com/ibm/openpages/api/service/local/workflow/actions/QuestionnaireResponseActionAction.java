/*
 * Runs the response actions of a questionnaire assessment after it is answered. Each action's
 * conditions are checked against question answers and section, question or assessment scores. When
 * the conditions hold, the action either creates a new object through CreateObjectAction under the
 * parent context or writes fields on the parent object. Question and section lookups by report ID
 * are built once and shared by every action. The parent object is saved once, at the end, and only
 * if some field write changed it.
 */
package com.ibm.openpages.api.service.local.workflow.actions;

import com.ibm.openpages.api.questionnaire.AnswerType;
import com.ibm.openpages.api.questionnaire.IControllerQuestionMap;
import com.ibm.openpages.api.questionnaire.IQuestion;
import com.ibm.openpages.api.questionnaire.IQuestionDependency;
import com.ibm.openpages.api.questionnaire.IQuestionnaire;
import com.ibm.openpages.api.questionnaire.IQuestionnaireFieldSetter;
import com.ibm.openpages.api.questionnaire.IQuestionnaireResponseAction;
import com.ibm.openpages.api.questionnaire.ISection;
import com.ibm.openpages.api.resource.IField;
import com.ibm.openpages.api.resource.IGRCObject;
import com.ibm.openpages.api.resource.IIntegerField;
import com.ibm.openpages.api.service.IQuestionnaireService;
import com.ibm.openpages.api.service.ejb.workflow.impl.WFAdvancedLogicEvaluationUtil;
import com.ibm.openpages.api.service.ejb.workflow.impl.WFEvaluationUtil;
import com.ibm.openpages.api.service.ejb.workflow.impl.WFUtil;
import com.ibm.openpages.api.service.local.questionnaire.QuestionnaireConstants;
import com.ibm.openpages.api.service.local.resource.GRCObjectImpl;
import com.ibm.openpages.api.service.local.workflow.WFCustomPropertyImpl;
import com.ibm.openpages.api.service.local.workflow.WFFieldSetterImpl;
import com.ibm.openpages.api.service.local.workflow.WFStringEvalImpl;
import com.ibm.openpages.api.workflow.IWFFieldSetter;
import com.ibm.openpages.api.workflow.IWFStringEval;
import com.ibm.openpages.api.workflow.actions.AbstractCustomAction;
import com.ibm.openpages.api.workflow.actions.IWFCustomProperty;
import com.ibm.openpages.api.workflow.actions.IWFOperationContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuestionnaireResponseActionAction extends AbstractCustomAction implements QuestionnaireConstants {
	/**
	 * Context of the parent object; its resource receives field writes, and new objects are
	 * created under it.
	 */
	IWFOperationContext parentObjectContext;
	
	/**
	 * An empty property list is passed because this action reads its settings from the
	 * questionnaire's response actions, not from custom properties.
	 */
	public QuestionnaireResponseActionAction(IWFOperationContext context, IWFOperationContext parentObjectContext) {
		super(context, new ArrayList<IWFCustomProperty>());			
		this.parentObjectContext = parentObjectContext;
	}

	@Override
	protected void process() throws Exception {
		IWFOperationContext context = getContext();
		IGRCObject object = context.getResource();

		IQuestionnaireService qService = context.getServiceFactory().createQuestionnaireService();
		// Objects of any other type are skipped without effect.
		if (!object.getType().getName().equals(OBJECT_QUESTIONNAIRE_ASSESSMENT)) {
			return;
		}
		IQuestionnaire questionnaire = qService.getQuestionnaire(object.getId());
		
		if ((questionnaire.getResponseActions() == null) || (questionnaire.getResponseActions().isEmpty())) {
			return;
		}
		
		// Maps are keyed by the report ID string because controller paths and response-based
		// setter values refer to questions and sections by report ID; a repeated ID keeps the last
		// entry.
		Map<String, IQuestion> questionMap = new HashMap<String, IQuestion>();
		
		for (IQuestion question : questionnaire.getQuestions()) {
			questionMap.put(question.getReportID().toString(), question);
		}	
		
		Map<String, ISection> sectionMap = new HashMap<String, ISection>();
		
		for (ISection section : questionnaire.getSections()) {
			sectionMap.put(section.getReportID().toString(), section);
		}
		
		// One parent instance is fetched and reused, so writes from all actions pile up on it
		// before the single save below.
		IGRCObject parentObject = parentObjectContext.getResource();
		
		for (IQuestionnaireResponseAction action : questionnaire.getResponseActions()) {
			// Starts true, so an action with no conditions always runs.
			boolean conditionIsMet = true;
			if (action.getConditions()!=null) {
				IQuestionDependency conditionSet = action.getConditions();
				if (conditionSet!= null && conditionSet.getControllers() != null) {
					// Each response or score controller gets a number from 1 in list order, which
					// is the number advanced logic refers to; controllers of any other type get no
					// number.
					int i = 1;
					Map<Integer, Boolean> advResults = new HashMap();
					for (IControllerQuestionMap controller : conditionSet.getControllers()) {
						if (controller.getControllerType() == IControllerQuestionMap.ControllerType.QuestionResponseReportId && controller.getControllerPath() != null) {
							IQuestion question = questionMap.get(controller.getControllerPath());
							// Reset for each controller; only a matching answer sets it back to
							// true.
							conditionIsMet = false;
							// A hidden or unanswered question leaves the condition false.
							if (!question.isHidden() && question.getAnswer() != null) {
								List<String> controllerAnswers = null;
								//only multi-checkbox answers could be well associated with multiple values
								if (question.getAnswerType().equals(AnswerType.MULTI_CHECK)) {
									controllerAnswers = new ArrayList<String>();
									for (Object val : (List) question.getAnswer()) {
										controllerAnswers.add(val.toString());
									}
								}
								else {
									// A single answer is wrapped in a list so the match test below
									// works the same for every answer type.
									controllerAnswers = Collections.singletonList((question.getAnswer().toString()));
								}
								for (String value : controller.getControllerValues()) {
									if (controllerAnswers.contains(value)) {
										// A match is recorded only when advanced logic exists or
										// there are several controllers. With one controller and
										// no logic, a match leaves advResults empty and the true
										// result stands, while a miss records {1:false}.
										if (conditionSet.getAdvancedLogic()!=null || conditionSet.getControllers().size()>1) {
											advResults.put(i, true);
										}
										conditionIsMet = true;
										break;
									}
								}
							}
							if (!conditionIsMet) {
								advResults.put(i, false);
							}
							i++;
						}
						else if (controller.getControllerType() == IControllerQuestionMap.ControllerType.Score) {
							// For a score controller, a null path means the assessment's overall
							// score field. Otherwise the path is looked up as a section, then as a
							// question, and -1 is used if neither matches.
							float actualScore = 0;
							conditionIsMet = false;
							if (controller.getControllerPath() == null) {
								actualScore = ((IIntegerField)object.getField("OPSS-QAssessment:Score")).getValue();
							}
							else if (sectionMap.containsKey(controller.getControllerPath())) {
								actualScore = sectionMap.get(controller.getControllerPath()).getScore();
							}
							else if (questionMap.containsKey(controller.getControllerPath())) {
								actualScore = questionMap.get(controller.getControllerPath()).getScore();
							}
							else {
								actualScore = -1;
							}
							// The actual score and the controller's target score are compared with
							// the controller's operator, and the result is always recorded.
							conditionIsMet = WFEvaluationUtil.evaluateNumericCondition(new Double(actualScore), new Double(controller.getScore()),controller.getOperatorType());
							advResults.put(i, conditionIsMet);
							i++;
						}
					}
					// The logic expression is parsed against the number of recorded results and
					// evaluated with each numbered result.
					if (conditionSet.getAdvancedLogic() != null) {
						String[] logicParts = WFAdvancedLogicEvaluationUtil.parseLogic(conditionSet.getAdvancedLogic(), advResults.size());
						conditionIsMet = WFAdvancedLogicEvaluationUtil.evaluateAdvancedLogic(advResults,logicParts);
					}
					else if (!advResults.isEmpty()) {
						// Without advanced logic, every recorded result must be true; for example,
						// {1:true, 2:false} gives false.
						conditionIsMet = !advResults.values().stream().anyMatch(e -> !e);
					}
				}
			}
			
			if (conditionIsMet) {
				if (action.getIsCreateObject()) {
					List<IWFFieldSetter> setters = new ArrayList<IWFFieldSetter>();
					for (IQuestionnaireFieldSetter setter : action.getFieldSetters()) {
						// A response-based setter holds a question report ID, not a value. It is
						// replaced by a new setter carrying that answer's string form, or an empty
						// string when there is no answer; other setters pass through unchanged.
						if (setter.useQuestionResponse()) {		
							String reportId = ((IWFStringEval) setter.getValue()).getValue();
							Object answer = questionMap.get(reportId).getAnswer();
							IWFStringEval newEval = new WFStringEvalImpl();
							newEval.setValue(answer != null ? answer.toString() : "");
							setters.add(new WFFieldSetterImpl(setter.getField(),newEval));
						}
						else {
							setters.add(setter);
						}
					}
					// The new object is created under the parent context, with its name, type and
					// the prepared field values given as custom properties.
					CreateObjectAction createObjects = new CreateObjectAction(parentObjectContext, Arrays.asList(new IWFCustomProperty[]{new WFCustomPropertyImpl("name",action.getObjectName()),new WFCustomPropertyImpl("object_type",action.getObjectType()), new WFCustomPropertyImpl("field_values",setters)}));
				    createObjects.execute();
				}
				else {
				    List<IQuestionnaireFieldSetter> setters = action.getFieldSetters();
				    for (IQuestionnaireFieldSetter setter : setters) {
					    // Only setters aimed at the parent object's type are applied in this
					    // branch.
					    if (setter.getField().getObjectType().equals(parentObject.getType().getName())) {
					    	Object propertyValue = null;
							String propertyName = WFEvaluationUtil.replaceStringAttributes(context, setter.getField().getField());
					    	if (setter.useQuestionResponse()) {	
					    		String reportId = ((IWFStringEval) setter.getValue()).getValue();
					    		propertyValue = questionMap.get(reportId).getAnswer();
					    	}
					    	else {
								// The expression is evaluated as a single value unless the target
								// field is multi-valued, in which case no expected type is given.
								propertyValue = WFEvaluationUtil.evaluate(context,setter.getValue(),WFUtil.isMultiValuedField(parentObject.getType().getName(),propertyName)?null: WFEvaluationUtil.ExpectedType.singleValue);
							}
							WFUtil.setFieldValue(context.getServiceFactory(), parentObject, propertyName, propertyValue, action.getName(), setter.isAppend());
						}
				    }
				}				
			}
			
		}
		// A single save covers every action's writes.
		if (isResourceDirty(parentObject)) {
			context.getServiceFactory().createResourceService().saveResource(parentObject);	
		}
	
	}
	
	/**
	 * Reports whether the resource itself is dirty or any of its fields has changed; null gives
	 * false. The object must be a GRCObjectImpl for the cast.
	 */
	private boolean isResourceDirty(IGRCObject resource) throws Exception {
		if (resource != null) {
			GRCObjectImpl grc = (GRCObjectImpl)resource;
			if (grc.getResource().isDirty()) {
				return true;
			}
			for (IField field: grc.getFields()) {
				if (field.hasChanged()) {					
					return true;
				}
			}
		}
		return false;
	}			
			

}
