/*
 * Holds the deck settings read from JSON: a profile name, the object type names, one config per
 * object type, due date groups and a cap on to-do objects. Besides the list of object configs, it
 * keeps an index by type. setObjects rebuilds the index from the list, and getObjectConfigByType
 * reads from it. setObjectConfigByType writes to the index only for a type already in objectTypes,
 * so objectTypes must be set before it is called.
 */
package com.ibm.openpages.components.deck;

import com.ibm.openpages.api.OpenPagesException;
import com.openpages.sdk.admin.configuration.Config;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.annotate.JsonSerialize;
import org.springframework.stereotype.Component;

@Component
@JsonSerialize(include=JsonSerialize.Inclusion.NON_NULL)
public class DeckConfig extends Config implements Serializable {
	private static final long serialVersionUID = -5573968239265624319L;
	public static final String DECK_CONFIG_KEY_OBJECT_TYPES = "object.types";
	public static final String DECK_CONFIG_KEY_POSTFIX_FIELD_LIST = ".fieldList";
	public static final String DECK_CONFIG_KEY_POSTFIX_FIELD_TITLE = ".fieldTitle";
	public static final String DECK_CONFIG_KEY_POSTFIX_FIELD_DESC = ".fieldDescription";
	
	@JsonSerialize(include=JsonSerialize.Inclusion.NON_NULL)
	private String profile;
	
	@JsonSerialize(include=JsonSerialize.Inclusion.NON_NULL)
	private List<String> objectTypes;
	
	@JsonSerialize(include=JsonSerialize.Inclusion.NON_NULL)
	private List<DeckObjectConfig> objects;
	
	/**
	 * Index from type name to object config. It starts empty, and a lookup returns null for any
	 * type it does not hold.
	 */
	private Map<String, DeckObjectConfig> objectConfigMap = new HashMap<>();
	
	@JsonSerialize(include=JsonSerialize.Inclusion.NON_NULL)
	private DeckDueDateGroupsConfig dueDateGroup;
	
	/**
	 * A primitive is never null, so this is always serialized, and it stays 0 when the JSON leaves
	 * it out.
	 */
	@JsonSerialize(include=JsonSerialize.Inclusion.NON_NULL)
	private int maxTodoObjects;

	public String getProfile() {
		return profile;
	}
	public void setProfile(String profile) {
		this.profile = profile;
	}
	public List<String> getObjectTypes() {
		return objectTypes;
	}
	public void setObjectTypes(List<String> objectTypes) {
		this.objectTypes = objectTypes;
	}
	public List<DeckObjectConfig> getObjects() {
		return objects;
	}
	/**
	 * Clears and refills the index before keeping the list. When two entries share a type, the
	 * later one wins in the index: for entries A then B, both of type "x", "x" maps to B while the
	 * list keeps both.
	 */
	public void setObjects(List<DeckObjectConfig> objects) {
		objectConfigMap.clear();
		for(DeckObjectConfig objectConfig: objects) {
			objectConfigMap.put(objectConfig.getType(), objectConfig);
		}
		this.objects = objects;
	}
	
	public Map<String, DeckObjectConfig> getObjectConfigMap() {
		return objectConfigMap;
	}
	
	public DeckObjectConfig getObjectConfigByType(String objectType) {
		return objectConfigMap.get(objectType);
	}
	/**
	 * Only the index changes here, not the objects list. An unknown type, or objectTypes still
	 * null, throws instead.
	 */
	public void setObjectConfigByType(String objectType , DeckObjectConfig objectConfig){
		if(objectTypes != null && objectTypes.contains(objectType)){
			objectConfigMap.put(objectType, objectConfig);
		}else{
			throw new OpenPagesException("The objectType: "+ objectType + " is not in the objectTypes list.");
		}
	}

	public DeckDueDateGroupsConfig getDueDateGroup() {
		return dueDateGroup;
	}
	public void setDueDateGroup(DeckDueDateGroupsConfig dueDateGroup) {
		this.dueDateGroup = dueDateGroup;
	}
	public int getMaxTodoObjects() {
		return maxTodoObjects;
	}
	public void setMaxTodoObjects(int maxTodoObjects) {
		this.maxTodoObjects = maxTodoObjects;
	}
}
