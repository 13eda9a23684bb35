/*
 * Lists deployment asset types and converts them to and from their lowercase JSON strings.
 * forValue lowercases its input before looking it up, so "MODEL" and "model" both give MODEL,
 * while unknown or null input gives null. toValue returns the map key whose value is this
 * constant.
 */
package com.ibm.openpages.api.service.ejb.ai.impl.ml.generated;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public enum MLDeploymentType {

	/**
	 * The strings here are the same ones put into namesMap below.
	 */
	MODEL("model"), FUNCTION("function"), PY_SCRIPT("py_script"), DO ("do"), R_SHINY("r_shiny");

    private final String type;
    private final static Map<String, MLDeploymentType> namesMap;

    static {
    	namesMap = new HashMap<String, MLDeploymentType>(5);
    	namesMap.put("model", MODEL);
    	namesMap.put("function",FUNCTION);
    	namesMap.put("py_script",PY_SCRIPT);
    	namesMap.put("do",DO);
    	namesMap.put("r_shiny", R_SHINY);
    }   

    private MLDeploymentType(String type) {
        this.type = type;
    }

    public String getType() {
        return this.type;
    }
    
	@JsonCreator
	public static MLDeploymentType forValue(String value) {
		// StringUtils.lowerCase passes null through, and the map has no null key, so null input
		// returns null.
		return namesMap.get(StringUtils.lowerCase(value));
	}
	
	@JsonValue
	public String toValue() {
		// Finds the string by scanning the map, not from the type field. A constant with no map
		// entry would serialize as null.
		for (Map.Entry<String, MLDeploymentType> entry : namesMap.entrySet()) {
			if (entry.getValue() == this)
				return entry.getKey();
		}
		return null;
	}
}
