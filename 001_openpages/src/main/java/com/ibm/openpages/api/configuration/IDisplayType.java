package com.ibm.openpages.api.configuration;

import java.util.Map;

/**
 * <p>
 * IDisplayType describes how a field is rendered, by a display type name and its parameters.
 * </p>
 *
 * 
 */
public interface IDisplayType {

	/**
     * @return The type of the Display Type.
     */
    public String getName();
    
    /**
     * @return The properties configured on the Display Type.
     */
    public Map<String, String> getParameters();
}
