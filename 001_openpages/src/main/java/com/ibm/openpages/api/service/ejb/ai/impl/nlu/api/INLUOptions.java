/*
 * Contract for NLU request settings; NLUApiUtil uses isAdvanced to choose between parsing
 * getAdvancedOptions as a JSON features object and building a classification request from
 * getModelId.
 */
package com.ibm.openpages.api.service.ejb.ai.impl.nlu.api;

import com.ibm.openpages.api.service.ejb.ai.impl.base.api.IAIOptions;

public interface INLUOptions extends IAIOptions {

    String getApiKey();

    void setApiKey( String apiKey );

    String getApiVersion();

    void setApiVersion( String apiVersion );

    String getAuthenticationUrl();

    void setAuthenticationUrl( String authenticationUrl );

    String getModelId();

    void setModelId( String modelId );

    String getUrlForRequest();

    void setUrlForRequest( String urlForRequest );

    boolean isAdvanced();

    void setIsAdvanced( boolean isAdvanced );

    String getAdvancedOptions();

    void setAdvancedOptions( String advancedOptions );

}
