/*
 * Serializable settings for one lifecycle stage: a name, lists of question fields, transition
 * settings keyed by string, and whether the stage shows in the list.
 */
package com.ibm.openpages.components.deck;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class DeckObjectLifecycleStageConfig implements Serializable {

	private static final long serialVersionUID = 6298353014382481141L;
	
	private String name;
	/**
	 * Both collections start empty rather than null, so getters return usable containers until a
	 * setter replaces them.
	 */
	private List<DeckObjectStageQuestionFieldList> questionFieldLists = new ArrayList<DeckObjectStageQuestionFieldList>();
	private Map<String, DeckObjectStageTransitionConfig> transitionMap = new HashMap<String, DeckObjectStageTransitionConfig>();
	/**
	 * Stages are left out of the list unless this is set to true.
	 */
	private boolean showInList = false;
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public List<DeckObjectStageQuestionFieldList> getQuestionFieldLists() {
		return questionFieldLists;
	}
	public void setQuestionFieldLists(
			List<DeckObjectStageQuestionFieldList> questionFieldLists) {
		this.questionFieldLists = questionFieldLists;
	}
	public Map<String, DeckObjectStageTransitionConfig> getTransitionMap() {
		return transitionMap;
	}
	public void setTransitionMap(
			Map<String, DeckObjectStageTransitionConfig> transitionMap) {
		this.transitionMap = transitionMap;
	}
	public boolean isShowInList() {
		return showInList;
	}
	public void setShowInList(boolean showInList) {
		this.showInList = showInList;
	}
	
	

}
