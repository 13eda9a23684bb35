/*
 * Serializable Spring bean holding due-date grouping settings: a default field name and a list of
 * group entries, each left out of JSON output when null.
 */
package com.ibm.openpages.components.deck;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.map.annotate.JsonSerialize;
import org.springframework.stereotype.Component;

@Component
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class DeckDueDateGroupsConfig implements Serializable{

	private static final long serialVersionUID = -5536907889817289275L;
	
	@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
	String defaultField;
	
	@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
	List<DeckDueDateGroupConfig> group = new ArrayList<DeckDueDateGroupConfig>();

	public String getDefaultField() {
		return defaultField;
	}

	public void setDefaultField(String defaultField) {
		this.defaultField = defaultField;
	}

	public List<DeckDueDateGroupConfig> getGroup() {
		return group;
	}

	public void setGroup(List<DeckDueDateGroupConfig> group) {
		this.group = group;
	}

}
