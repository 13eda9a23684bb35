/*
 * Cloud variant of the ML plugin: it builds an MLCloudApiUtil from the authentication URL, request
 * URL and API key, and keeps MLPlugin's MLCloudOptions factory; user name and password are not
 * passed on.
 */
package com.ibm.openpages.api.service.ejb.ai.impl.ml.plugin;

import com.ibm.openpages.api.service.ejb.ai.impl.base.api.IAIApiUtil;
import com.ibm.openpages.api.service.ejb.ai.impl.base.api.IAIOptions;
import com.ibm.openpages.api.service.ejb.ai.impl.ml.api.IMLOptions;
import com.ibm.openpages.api.service.ejb.ai.impl.ml.api.MLCloudApiUtil;

public class MLCloudPlugin extends MLPlugin {

    @Override
    public IAIApiUtil getAIApiUtil( IAIOptions aiOptions ) {
        IMLOptions options = (IMLOptions) aiOptions;
        return new MLCloudApiUtil( options.getAuthenticationUrl(), options.getUrlForRequest(), options.getApiKey() );
    }

}
