package com.ibm.openpages.components.rest;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * The lifecycle stage of an object and the transitions the current user may take from it. Both
 * stay empty when the object has no lifecycle or the user may not move it.
 */
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class Lifecycle {

	/**
	 * Localized label of the current stage.
	 */
	private String stageName;
	private List<Transition> transitions = new ArrayList<Transition>();

	public String getStageName() {
		return stageName;
	}

	public void setStageName(String stageName) {
		this.stageName = stageName;
	}

	/**
	 * Never null; callers add to the returned list.
	 */
	public List<Transition> getTransitions() {
		return transitions;
	}

	public void setTransitions(List<Transition> transitions) {
		this.transitions = transitions;
	}
}
