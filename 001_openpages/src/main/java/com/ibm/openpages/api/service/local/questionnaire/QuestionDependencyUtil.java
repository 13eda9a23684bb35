/*
 * Turns the visibility dependencies of a questionnaire's questions into a flat set of entries, one
 * for each question that controls another question or depends on one. Controller, Dependency and
 * ControllingField are public-field data holders that Jackson reads while ignoring unknown
 * properties, and each has a copy constructor that copies its nested lists and maps.
 * resolveQuestionDependencies walks every question and resolves question-response controllers to
 * their controlling questions through the two lookup maps. It merges the entries so that a
 * question that both controls and depends keeps both roles, whatever order the questions are
 * visited in.
 */
package com.ibm.openpages.api.service.local.questionnaire;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.questionnaire.IControllerQuestionMap;
import com.ibm.openpages.api.service.local.workflow.AbstractWFConditionEval;
import com.ibm.openpages.api.workflow.IWFConditionEval;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class QuestionDependencyUtil {

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Controller {
		public String questionId;
		public Map<String, Boolean> values = new HashMap<>();
		public AbstractWFConditionEval objectFieldDependency;
		
		Controller() {
			
		}
		
		public Controller(String propertyTypeId) {
			this.questionId = propertyTypeId;
		}
		
		public Controller(IWFConditionEval assetDependency) {
			this.objectFieldDependency = (AbstractWFConditionEval) assetDependency;
		}
		
		/**
		 * Copies the values map but shares the condition object with the source.
		 */
		Controller(Controller source) {
			this.questionId = source.questionId;
			this.values = new HashMap<>(source.values);
			this.objectFieldDependency = source.objectFieldDependency;
		}

		/**
		 * The propertyTypeId accessors read and write questionId under another name.
		 */
		public void setPropertyTypeId(String propertyTypeId) {
			this.questionId = propertyTypeId;
		}
		
		public String getPropertyTypeId() {
			return this.questionId;
		}
	}
	
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Dependency {
		public List<Controller> controllers;
		
		public Dependency() {
			
		}
		
		Dependency(Dependency source) {
			if(source.controllers != null) {
				this.controllers = new ArrayList<>(source.controllers.size());	
				for (Controller c : source.controllers) {
					this.controllers.add(new Controller(c));
				}
			}
		}
	}
	
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class ControllingField {
		public String questionId;
		/**
		 * True when some other question depends on this one.
		 */
		public boolean isControllingField = false;
		@JsonInclude(value=Include.NON_NULL)
		public List<Dependency> dependencies;
		public String advancedLogic;
		
		ControllingField() {
			
		}
		
		public ControllingField(String questionId, boolean isControllingField) {
			this.questionId = questionId;
			this.isControllingField = isControllingField;
		}
		
		ControllingField(ControllingField source) {
			this.questionId = source.questionId;
			this.isControllingField = source.isControllingField;
			
			if(source.dependencies != null) {
				this.dependencies = new ArrayList<>(source.dependencies.size());
				
				for (Dependency d : source.dependencies) {
					this.dependencies.add(new Dependency(d));
				}
			}
			
			this.advancedLogic = source.advancedLogic;
		}
		
		public void setPropertyTypeId(String propertyTypeId) {
			this.questionId = propertyTypeId;
		}
		
		public String getPropertyTypeId() {
			return this.questionId;
		}
		
		public void setIsControllingField(boolean isControllingField) {
			this.isControllingField = isControllingField;
		}
		
		public boolean getIsControllingField() {
			return this.isControllingField;
		}
		
		public List<Dependency> getDependencies() {
			return this.dependencies;
		}
		
		public void setDependencies(List<Dependency> dependencies) {
			this.dependencies = dependencies;
		}
		
		public String getAdvancedLogic() {
			return this.advancedLogic;
		}
		
		public void setAdvancedLogic(String advancedLogic) {
			this.advancedLogic = advancedLogic;
		}
	}
	
	/**
	 * Iteration follows the order of nameToQuestion, and the result is the values view of a fresh
	 * HashMap, so its order is not defined.
	 */
	public static Collection<ControllingField> resolveQuestionDependencies(Map<String, QuestionImpl> nameToQuestion, Map<UUID, QuestionImpl> reportIdToQuestion) {
		Map<Id, ControllingField> dependencies = new HashMap<>();
		
		for(QuestionImpl question : nameToQuestion.values()) {
			if(question.getVisibilityDependency() != null) {
				List<Controller> controllers = new ArrayList<>();
				
				for(IControllerQuestionMap controller : question.getVisibilityDependency().getControllers()) {
					QuestionImpl controllerQuestion = null;
					
					if(IControllerQuestionMap.ControllerType.QuestionResponse.equals(controller.getControllerType())
							|| IControllerQuestionMap.ControllerType.QuestionResponseReportId.equals(controller.getControllerType())) {
						// For a report id, the path must be a UUID string or this throws IllegalArgumentException.
						// A name or report id with no question in the map adds no controller.
						controllerQuestion = IControllerQuestionMap.ControllerType.QuestionResponse.equals(controller.getControllerType())
								? nameToQuestion.get(controller.getControllerPath())
								: reportIdToQuestion.get(UUID.fromString(controller.getControllerPath()));
						
						if(controllerQuestion != null) {
							// Question has a controlling field - add to dependencies
							ControllingField controllingField = new ControllingField(controllerQuestion.getId().toString(), true);
								
							// Check to see if a dependency has already been created for this question
							ControllingField initialEntry = dependencies.get(controllerQuestion.getId());
							
							// If an entry exists, we are populating an already created object - copy relevant details
							if(initialEntry != null) {
								// Carries over what an earlier visit stored for the controlling
								// question, such as the dependencies it got as a dependent
								// question, so the new entry keeps them.
								controllingField.setDependencies(initialEntry.dependencies);
								controllingField.setIsControllingField(true);
								controllingField.setAdvancedLogic(initialEntry.advancedLogic);
							}
							
							// Add or replace the controlling question's entry in the map of dependencies
							dependencies.put(controllerQuestion.getId(), controllingField);
							
							// Add this question as a controller to this dependent question
							Controller c = new Controller(controllingField.questionId.toString());
							
							// Each controlling value becomes a key mapped to TRUE; for example,
							// values Yes and No give the map {Yes=true, No=true}.
							for(String value : controller.getControllerValues()) {
								c.values.put(value, Boolean.TRUE);
							}
							
							controllers.add(c);
						}
					} else if(IControllerQuestionMap.ControllerType.AssetField.equals(controller.getControllerType())) {
						Controller c = new Controller(controller.getControllerAssetCondition());
						controllers.add(c);
					}
				}
				
				// Set up the dependent question
				ControllingField dependentField = new ControllingField(question.getId().toString(), false);
				dependentField.setAdvancedLogic(question.getVisibilityDependency().getAdvancedLogic());
				
				Dependency dep = new Dependency();
				dep.controllers = controllers;
				// The dependent question gets exactly one Dependency holding all of its resolved
				// controllers, which may be empty when none resolve.
				dependentField.dependencies = new ArrayList<>(Collections.singleton(dep));
				
				// See if the question already exists in our map as it may have dependencies
				ControllingField initialEntry = dependencies.get(question.getId());
				
				// Keeps the controlling flag if this question was already recorded as a
				// controller. Example: if C depends on Q and C is visited first, Q's entry is
				// marked controlling; visiting Q later builds its dependent entry, and this keeps
				// the flag true. In the reverse order, the copy made when Q is recorded as a
				// controller keeps Q's dependencies instead.
				if(initialEntry != null) {
					dependentField.setIsControllingField(initialEntry.isControllingField);
				}
				
				// Add this object to the map, replacing any existing entry for the question
				dependencies.put(question.getId(), dependentField);
			}
		}
		
		return dependencies.values();
	}
	
}
