/*
 * Holds whether the deck offers lifecycle handling for an object type, plus its stage settings
 * keyed by stage name. Jackson writes it with null members left out, and Java serialization of it
 * also serializes each stage config in the map.
 */
package com.ibm.openpages.components.deck;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Lifecycle settings of an object type in the deck, with the stage settings keyed by stage name.
 */
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class DeckObjectLifecycleConfig implements Serializable {

	private static final long serialVersionUID = -1822618043547916302L;

	/**
	 * Starts as false, so a config built without a call to setEnabled leaves the lifecycle turned
	 * off.
	 */
	private boolean enabled = false;

	private Map<String, DeckObjectLifecycleStageConfig> stageMap = new HashMap<String, DeckObjectLifecycleStageConfig>();

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public Map<String, DeckObjectLifecycleStageConfig> getStageMap() {
		return stageMap;
	}

	public void setStageMap(Map<String, DeckObjectLifecycleStageConfig> stageMap) {
		this.stageMap = stageMap;
	}
}
