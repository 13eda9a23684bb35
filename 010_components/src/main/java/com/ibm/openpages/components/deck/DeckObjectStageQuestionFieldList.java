package com.ibm.openpages.components.deck;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * The fields asked for in a lifecycle stage when the object matches the rule: "default", or
 * "field==value".
 */
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class DeckObjectStageQuestionFieldList implements Serializable {

	private static final long serialVersionUID = 7750946310278420315L;

	String rule;

	List<DeckFieldObject> fields = new ArrayList<DeckFieldObject>();

	public String getRule() {
		return rule;
	}

	public void setRule(String rule) {
		this.rule = rule;
	}

	public List<DeckFieldObject> getFields() {
		return fields;
	}

	public void setFields(List<DeckFieldObject> fields) {
		this.fields = fields;
	}
}
