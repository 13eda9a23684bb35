package com.ibm.openpages.api.metadata;

import java.util.Locale;

/**
 *
 * Defines the interface for returning the localized name of a field label
 *
 *
 */
public interface ILabel {

    /**
     * One label pairs a single locale with its localized text.
     */
    public Locale getLocale();

    public String getValue();

}
