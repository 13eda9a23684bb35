/*
 * Indexes a list of rule property types by id and by name, so either key gives a quick lookup.
 */
package com.ibm.openpages.api.service.ejb.rule.impl;

import com.openpages.aurora.common.objectid.TBRuleDefinitionPropertyTypeId;
import com.openpages.aurora.service.persistence.store.TBRuleDefinitionPropertyType_;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TBRulePropertyTypeManager {
	
	private Map<TBRuleDefinitionPropertyTypeId, TBRuleDefinitionPropertyType_> propertyIdMap;
	private Map<String, TBRuleDefinitionPropertyType_> nameMap;
	
	TBRulePropertyTypeManager(List<TBRuleDefinitionPropertyType_> properties){
		this.propertyIdMap = new HashMap<TBRuleDefinitionPropertyTypeId, TBRuleDefinitionPropertyType_>();
		this.nameMap = new HashMap<String, TBRuleDefinitionPropertyType_>();

		// If two entries share an id or a name, the later one replaces the earlier one in that
		// map.
		for(TBRuleDefinitionPropertyType_ pt : properties) {
			this.propertyIdMap.put(pt.getRulePropertyTypeId(), pt);
			this.nameMap.put(pt.getName(), pt);
		}
	}
	
	/**
	 * Returns null for an unknown id. getPropertyTypeByName does the same for an unknown name.
	 */
	public TBRuleDefinitionPropertyType_ getPropertyTypeById(TBRuleDefinitionPropertyTypeId propertyTypeId) {
		if (this.propertyIdMap.containsKey(propertyTypeId)) {
			return this.propertyIdMap.get(propertyTypeId);
		}
		return null;
	}
	
	public TBRuleDefinitionPropertyType_ getPropertyTypeByName(String name) {
		if (this.nameMap.containsKey(name)) {
			return this.nameMap.get(name);
		}
		return null;
	}
}
