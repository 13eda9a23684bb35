package com.ibm.openpages.api.configuration;

import com.ibm.openpages.api.metadata.Id;

import java.io.InputStream;

/**
 * <p>
 * This class is used to represent an object profile.
 * </p>
 *
 */
public interface IProfile {

    /**
     * @return the name of the profile
     */
    public String getName();

    /**
     * @return the profile id
     */
    public Id getId();

    /**
     * Returns the profile definition
     * @return the profile definition
     */
    public InputStream getDefinition();

    /**
     * @return true if the profile is default
     */
    public boolean isDefault();

    /**
     * @return true if the profile is a fallback profile
     */
    public boolean isFallBack();

    /**
     * @return true if the profile is disabled
     */
    public boolean isDisabled();
}
