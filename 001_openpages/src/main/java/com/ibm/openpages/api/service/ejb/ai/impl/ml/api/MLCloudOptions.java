/*
 * Carries the settings for calling a cloud ML deployment: user name, password and API key, the
 * request and authentication URLs, the API version, and the deployment, model and space ids with
 * the deployment type. The IMLOptions getters and setters read and write these fields directly,
 * and the service type is held by AIOptions and set once by the constructor.
 */
package com.ibm.openpages.api.service.ejb.ai.impl.ml.api;

import com.ibm.openpages.api.service.ejb.ai.impl.base.api.AIOptions;
import com.ibm.openpages.api.service.ejb.ai.impl.base.plugin.AIServiceType;
import com.ibm.openpages.api.service.ejb.ai.impl.ml.generated.MLDeploymentType;

import java.io.Serializable;

/**
 * Options for the ML service on cloud. New instances are ML_CLOUD. Setters store values as given,
 * with no validation or defaults.
 */
public class MLCloudOptions extends AIOptions implements Serializable, IMLOptions {

    /**
     * Fixed version id for Java serialization; changing it makes earlier serialized forms fail to
     * deserialize.
     */
    private static final long serialVersionUID = 4417953236218766290L;

    private String userName;
    /**
     * Held as a plain non-transient String, so it is part of the serialized form of the options.
     */
    private String password;
    private String apiKey;
    private String urlForRequest;
    private String apiVersion;
    private String authenticationUrl;
    private String deploymentId;
    private String modelId;
    private String spaceId;
    /**
     * Enum value that stays null until set.
     */
    private MLDeploymentType deploymentType;

    public MLCloudOptions() {
        // Set here so every instance reports ML_CLOUD from creation, without callers having to
        // choose a service type.
        setServiceType( AIServiceType.ML_CLOUD );
    }

    @Override
    public String getUserName() {
        return userName;
    }

    @Override
    public void setUserName( String userName ) {
        this.userName = userName;
    }

    @Override
    public String getPassword() {
        return password;
    }

    @Override
    public void setPassword( String password ) {
        this.password = password;
    }

    @Override
    public String getApiKey() {
        return apiKey;
    }

    @Override
    public void setApiKey( String apiKey ) {
        this.apiKey = apiKey;
    }

    /**
     * Stored verbatim; no URL syntax is checked.
     */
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
    public String getDeploymentId() {
        return deploymentId;
    }

    @Override
    public void setDeploymentId( String deploymentId ) {
        this.deploymentId = deploymentId;
    }

    /**
     * Model, space and deployment ids are set independently; no consistency among them is enforced
     * here.
     */
    @Override
    public String getModelId() {
        return modelId;
    }

    @Override
    public void setModelId( String modelId ) {
        this.modelId = modelId;
    }

    @Override
    public String getSpaceId() {
        return spaceId;
    }

    @Override
    public void setSpaceId( String spaceId ) {
        this.spaceId = spaceId;
    }

    @Override
    public MLDeploymentType getDeploymentType() {
        return deploymentType;
    }

    @Override
    public void setDeploymentType( MLDeploymentType deploymentType ) {
        this.deploymentType = deploymentType;
    }

}
