/*
 * IQuestionOption implementation that Jackson serializes from its fields alone, with getters
 * ignored and null description, score and requires left out.
 */
package com.ibm.openpages.components.deck;

import com.ibm.openpages.api.questionnaire.IQuestionOption;

import java.util.List;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE)
public class DeckQuestionOptionImpl implements IQuestionOption {

	private String label, value;
	
	@JsonSerialize(include=JsonSerialize.Inclusion.NON_NULL)
	private String description;
	
	@JsonSerialize(include=JsonSerialize.Inclusion.NON_NULL)
	private Integer score;
	
	@JsonSerialize(include=JsonSerialize.Inclusion.NON_NULL)
	private List<String> requires;

	/**
	 * Package-private; the int value is stored as its decimal string, so 3 becomes "3".
	 */
	DeckQuestionOptionImpl(String label, int value, String description, Integer score, List<String> requires) {
		this.label = label;
		this.value = String.valueOf(value);
		this.description = description;
		this.score = score;
		this.requires = requires;
	}

	@Override
	public String getLabel() {
		return label;
	}

	@Override
	public int getValue() {
		// Parses the stored string back to an int, returning the constructor's original number.
		return Integer.parseInt(value);
	}

	@Override
	public int getScore() {
		// A null score is reported as -1.
		return score == null ? -1 : score;
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public List<String> getRequires() {
		return requires;
	}
}
