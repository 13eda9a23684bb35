/*
 * Spring bean carrying deck metadata, a DeckConfig plus a list of field maps, for JSON output.
 */
package com.ibm.openpages.components.deck;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.map.annotate.JsonSerialize;
import org.springframework.stereotype.Component;

@Component
@JsonAutoDetect(fieldVisibility= JsonAutoDetect.Visibility.ANY, getterVisibility=JsonAutoDetect.Visibility.NONE)
public class DeckMetaData
{
	@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
	private DeckConfig config;
	
	@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
	List<Map<String, Object>> fields = new ArrayList<Map<String, Object>>();

	public List<Map<String, Object>> getFields() {
		return fields;
	}

	public void setFields(List<Map<String, Object>> fields) {
		this.fields = fields;
	}
	
	public DeckConfig getConfig() {
		return config;
	}

	public void setConfig(DeckConfig config) {
		this.config = config;
	}
	

}
