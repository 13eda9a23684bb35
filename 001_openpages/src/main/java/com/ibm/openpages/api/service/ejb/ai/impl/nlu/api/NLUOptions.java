/*
 * Serializable holder for NLU request settings that marks itself as the NLU_CLOUD service type on
 * creation. Its getters and setters store each field unchanged, and toString masks the API key.
 */
package com.ibm.openpages.api.service.ejb.ai.impl.nlu.api;

import com.ibm.openpages.api.service.ejb.ai.impl.base.api.AIOptions;
import com.ibm.openpages.api.service.ejb.ai.impl.base.plugin.AIServiceType;

import java.io.Serializable;
import java.util.StringJoiner;

public class NLUOptions extends AIOptions implements Serializable, INLUOptions {

    /**
     * Kept fixed so serialized forms stay readable across changes to this class that Java
     * serialization treats as compatible.
     */
    private static final long serialVersionUID = 1975094695152518830L;

    private String authenticationUrl;
    private String apiKey;
    private String urlForRequest;
    private String modelId;
    private String apiVersion;
    /**
     * When true, NLUApiUtil parses advancedOptions as the features JSON and does not use modelId.
     */
    private boolean isAdvanced;
    private String advancedOptions;

    public NLUOptions() {
        // Each new instance starts with service type NLU_CLOUD.
        setServiceType( AIServiceType.NLU_CLOUD );
    }

    @Override
    public String getApiKey() {
        return apiKey;
    }

    @Override
    public void setApiKey( String apiKey ) {
        this.apiKey = apiKey;
    }

    @Override
    public String getUrlForRequest() {
        return urlForRequest;
    }

    @Override
    public void setUrlForRequest( String urlForRequest ) {
        this.urlForRequest = urlForRequest;
    }

    @Override
    public String getApiVersion() {
        return apiVersion;
    }

    @Override
    public void setApiVersion( String apiVersion ) {
        this.apiVersion = apiVersion;
    }

    @Override
    public String getAuthenticationUrl() {
        return authenticationUrl;
    }

    @Override
    public void setAuthenticationUrl( String authenticationUrl ) {
        this.authenticationUrl = authenticationUrl;
    }

    @Override
    public String getModelId() {
        return modelId;
    }

    @Override
    public void setModelId( String modelId ) {
        this.modelId = modelId;
    }

    @Override
    public boolean isAdvanced() {
        return isAdvanced;
    }

    @Override
    public void setIsAdvanced( boolean isAdvanced ) {
        this.isAdvanced = isAdvanced;
    }

    @Override
    public String getAdvancedOptions() {
        return advancedOptions;
    }

    @Override
    public void setAdvancedOptions( String advancedOptions ) {
        this.advancedOptions = advancedOptions;
    }

    @Override
    public String toString() {
        // The API key shows as '****' when set and as null when unset, e.g. apiKey "abc" prints
        // apiKey='****'; isAdvanced and advancedOptions are left out.
        return new StringJoiner( ", ", NLUOptions.class.getSimpleName() + "[", "]" )
            .add( super.toString() )
            .add( "authenticationUrl='" + authenticationUrl + "'" )
            .add( "apiKey=" + ( apiKey == null ? "null" : "'****'" ) )
            .add( "urlForRequest='" + urlForRequest + "'" )
            .add( "modelId='" + modelId + "'" )
            .add( "apiVersion='" + apiVersion + "'" )
            .toString();
    }

}
