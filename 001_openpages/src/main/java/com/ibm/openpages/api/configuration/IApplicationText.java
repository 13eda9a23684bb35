package com.ibm.openpages.api.configuration;

/**
 * <p>
 * This class is used to represent an application text, identified by its category and name.
 * </p>
 *
 */
public interface IApplicationText {

    /**
     * @return the name of the application text object
     */
    public String getName();

    /**
     * @return the category of the application text object
     */
    public String getCategory();

    /**
     * @return the value of the application text object
     */
    public String getValue();

}
