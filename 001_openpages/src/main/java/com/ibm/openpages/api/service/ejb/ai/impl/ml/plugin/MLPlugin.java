/*
 * Shared base for the ML plugins that links stored ML configuration to deployment lookups through
 * the API client each subclass returns from getAIApiUtil. testConnection, getModel and
 * setDeploymentType all reach getDeployment, which casts that client to MLApiUtil and the options
 * to IMLOptions, so subclasses must return an MLApiUtil. setDeploymentType rebuilds request
 * options from the saved JSON configuration, asks the service for the deployment and writes its
 * asset type back into that configuration.
 */
package com.ibm.openpages.api.service.ejb.ai.impl.ml.plugin;

import com.ibm.openpages.api.service.ejb.ai.impl.base.api.IAIApiUtil;
import com.ibm.openpages.api.service.ejb.ai.impl.base.api.IAIOptions;
import com.ibm.openpages.api.service.ejb.ai.impl.base.configuration.IAIConfig;
import com.ibm.openpages.api.service.ejb.ai.impl.base.plugin.AIPlugin;
import com.ibm.openpages.api.service.ejb.ai.impl.base.plugin.AIServiceType;
import com.ibm.openpages.api.service.ejb.ai.impl.ml.api.IMLOptions;
import com.ibm.openpages.api.service.ejb.ai.impl.ml.api.MLApiUtil;
import com.ibm.openpages.api.service.ejb.ai.impl.ml.api.MLCloudOptions;
import com.ibm.openpages.api.service.ejb.ai.impl.ml.api.MLCp4dOptions;
import com.ibm.openpages.api.service.ejb.ai.impl.ml.configuration.MLJsonConfigImpl;
import com.ibm.openpages.api.service.ejb.ai.impl.ml.generated.Deployment;
import com.ibm.openpages.api.service.ejb.ai.impl.ml.generated.MLDeploymentType;
import com.ibm.openpages.api.service.ejb.ai.impl.ml.generated.Model;
import com.ibm.openpages.api.service.local.resource.actions.StringUtil;
import com.openpages.aurora.service.util.ConfigurationUtil;

import java.lang.reflect.Type;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class MLPlugin extends AIPlugin {
    private static final Logger logger = LoggerFactory.getLogger( MLPlugin.class );

    @Override
    public void testConnection( IAIOptions options ) throws Exception {
        AIServiceType serviceType = options.getServiceType();
        // The null check comes first because switching on a null enum would throw a
        // NullPointerException.
        if ( serviceType == null ) {
            throw new Exception( "No service type has been specified" );
        }

        switch ( options.getServiceType() ) {
            case ML_CLOUD:
            case ML_CP4D: {
                    // The deployment result is discarded; a lookup that completes without an
                    // exception counts as a successful test.
                    getDeployment( options );
                    break;
                }
            default:
                throw new Exception( "Invalid service type defined" );
        }
    }

    public Model getModel( MLCloudOptions options ) throws Exception {
        MLApiUtil apiUtil = (MLApiUtil) getAIApiUtil( options );
        Deployment deployment = apiUtil.getDeployment( options );
        // Two requests in order: the deployment's asset id is stored as the model id on the
        // caller's options, then the model is fetched with it.
        options.setModelId( deployment.getEntity().getAsset().getId() );
        Model model = apiUtil.getModel( options );
        return model;
    }

    public Deployment getDeployment( IAIOptions options ) throws Exception {
        MLApiUtil apiUtil = (MLApiUtil) getAIApiUtil( options );
        Deployment deployment = apiUtil.getDeployment( (IMLOptions) options );
        return deployment;
    }

    @Override
    public abstract IAIApiUtil getAIApiUtil( IAIOptions aiOptions );

    @Override
    public IAIOptions createAIOptions() {
        return new MLCloudOptions();
    }

    @Override
    public Type getConfigurationClass() {
        return MLJsonConfigImpl.class;
    }

    public IAIConfig setDeploymentType( IAIConfig mlConfig ) throws Exception {
        MLJsonConfigImpl mlJsonConfig = (MLJsonConfigImpl) mlConfig.getAIJsonConfig();
        MLCloudOptions options = null;
        // MLCp4dOptions is held in an MLCloudOptions variable, so all setters below apply to both
        // service types; only CP4D also gets the Zen API key flag.
        switch ( mlConfig.getServiceType() ) {
            case ML_CLOUD:
                options = new MLCloudOptions();
                break;
            case ML_CP4D:
                options = new MLCp4dOptions();
                ( (MLCp4dOptions) options ).setUseZenApiKey( mlJsonConfig.getUseZenApiKey() );
                break;
            default:
                throw new Exception( "Invalid service type defined" );
        }
        options.setUserName( mlJsonConfig.getUserName() );
        // Stored secrets are decrypted only when isGood accepts them; otherwise the options keep
        // no password or API key.
        if ( StringUtil.isGood( mlJsonConfig.getPassword() ) ) {
            options.setPassword( ConfigurationUtil.decrypt( mlJsonConfig.getPassword() ) );
        }
        if ( StringUtil.isGood( mlJsonConfig.getApiKey() ) ) {
            options.setApiKey( ConfigurationUtil.decrypt( mlJsonConfig.getApiKey() ) );
        }
        options.setAuthenticationUrl( mlJsonConfig.getAuthUrl() );
        options.setUrlForRequest( mlConfig.getAIJsonConfig().getBaseRequestUrl() );
        options.setSpaceId( mlJsonConfig.getSpaceId() );
        options.setDeploymentId( mlJsonConfig.getDeploymentId() );
        options.setApiVersion( mlJsonConfig.getApiVersion() );
        Deployment deployment = getDeployment( options );
        mlJsonConfig.setDeploymentType( deployment.getEntity().getDeployedAssetType() );
        // A deployment without an asset type is recorded as FUNCTION, so the returned config has a
        // deployment type set.
        if ( mlJsonConfig.getDeploymentType() == null ) {
            mlJsonConfig.setDeploymentType( MLDeploymentType.FUNCTION );
        }
        // The same config object is returned, updated in place.
        return mlConfig;
    }

}
