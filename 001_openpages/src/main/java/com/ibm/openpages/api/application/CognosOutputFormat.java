package com.ibm.openpages.api.application;

/**
 * Enum of formats for Cognos report content.
 */
public enum CognosOutputFormat {
    /** XML output format. */
    XML,
    /** CSV output format. */
    CSV,
    /** PDF output format. */
    PDF,
    /** HTML output format. */
    HTML,
    /** XLWA output format. */
    XLWA

};
