package com.ibm.openpages.api.configuration;

import java.util.Map;

/**
 * <p>
 * Interface for configuration properties.
 * </p>
 * <p>
 * Properties are name-value pairs. Property values are retrieved using a fully-qualified name.
 * </p>
 */
public interface IConfigProperties {

    /**
     * Returns the value associated with this name. The name is fully scoped.
     *
     * @param name the fully scoped name of the property to retrieve.
     * @return Property value
     */
    String getProperty(String name);

    /**
     * Returns true if the property exists
     * @param name - the fully scoped name of the property to check.
     * @return boolean
     */
    boolean propertyExists(String name);

    /**
     * Returns the value associated with this name, or defaultValue if there is no
     * value associated with this name.
     *
     * @param name - the fully scoped name of the property to retrieve.
     * @param defaultValue - the value to be returned if there is no assigned value
     * @return Property value, or defaultValue if there is no value associated with this name.
     */
    String getProperty(String name, String defaultValue);

    /**
     * Get a map of the child properties and their values that exist under a prefix.
     *
     * @param parentPrefix the property name prefix
     * @return a Map of property name keys and their values.
     */
    Map<String,String> getChildProperties(String parentPrefix);
}
