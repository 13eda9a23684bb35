package com.ibm.openpages.api.respview;

/**
 * Represents a respview-specific label value for a given locale.
 */
public interface ILabel extends com.ibm.openpages.api.metadata.ILabel {

}
