/*
 * Adds the machine-learning connection settings to IAIOptions: credentials, request and
 * authentication URLs, API version, deployment, model and space ids, and the deployment type.
 * MLApiUtil reads the ids and version to build request URLs and the deployment type to shape the
 * prediction payload.
 */
package com.ibm.openpages.api.service.ejb.ai.impl.ml.api;

import com.ibm.openpages.api.service.ejb.ai.impl.base.api.IAIOptions;
import com.ibm.openpages.api.service.ejb.ai.impl.ml.generated.MLDeploymentType;

public interface IMLOptions extends IAIOptions {

    String getUserName();
    void setUserName(String userName);
    String getPassword();
    void setPassword(String password);
    String getApiKey();
    void setApiKey(String apiKey);
    String getUrlForRequest();
    void setUrlForRequest(String url);
    String getApiVersion();
    void setApiVersion(String apiVersion);
    String getAuthenticationUrl();
    void setAuthenticationUrl(String authenticationUrl);
    String getDeploymentId();
    void setDeploymentId(String deploymentId);

    String getModelId() ;
    void setModelId(String modelId) ;

    String getSpaceId();
    void setSpaceId(String spaceId);

    /**
     * MLApiUtil uses this to choose between wrapping input values as one row and sending them
     * flat.
     */
    MLDeploymentType getDeploymentType();
    void setDeploymentType(MLDeploymentType deploymentType);
}
