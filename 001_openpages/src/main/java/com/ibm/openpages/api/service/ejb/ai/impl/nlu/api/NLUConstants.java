package com.ibm.openpages.api.service.ejb.ai.impl.nlu.api;

/**
 * Interface constant holding the default NLU API version string.
 */
public interface NLUConstants {

    String DEFAULT_API_VERSION = "2022-04-07";

}
