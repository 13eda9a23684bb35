package com.ibm.openpages.api.application;

/**
 * Represents a single report parameter.
 */
public interface IParameter {

/**
 * Returns the name of the parameter
 * @return the name of the parameter
 */
public String getName();

/**
 * Returns the datatype of the parameter
 * @return datatype of the parameter
 */	
public String getDataType();

/**
 * Returns the value of the parameter
 * @return the string array of current value of the parameter
 */
public String[] getValue();

/**
 * Returns the default value of the parameter
 * @return the string array of the default value of the parameter
 */
public String[] getDefaultValue();

}
