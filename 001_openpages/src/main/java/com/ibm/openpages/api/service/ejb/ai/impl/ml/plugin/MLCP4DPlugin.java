/*
 * Supplies the CP4D variant of the ML plugin: it creates MLCp4dOptions and turns them into an
 * MLCP4DApiUtil, while connection tests, deployment lookup and configuration handling come from
 * MLPlugin.
 */
package com.ibm.openpages.api.service.ejb.ai.impl.ml.plugin;

import com.ibm.openpages.api.service.ejb.ai.impl.base.api.IAIApiUtil;
import com.ibm.openpages.api.service.ejb.ai.impl.base.api.IAIOptions;
import com.ibm.openpages.api.service.ejb.ai.impl.ml.api.MLCP4DApiUtil;
import com.ibm.openpages.api.service.ejb.ai.impl.ml.api.MLCp4dOptions;

public class MLCP4DPlugin extends MLPlugin {

    @Override
    public IAIApiUtil getAIApiUtil( IAIOptions aiOptions ) {
        MLCp4dOptions options = (MLCp4dOptions) aiOptions;
        // A new client is built on each call, and options that are not MLCp4dOptions fail at the
        // cast.
        return new MLCP4DApiUtil( options.getUrlForRequest(), options.getUserName(), options.getPassword(), options.getApiKey(), options.getUseZenApiKey() );
    }

    @Override
    public IAIOptions createAIOptions() {
        return new MLCp4dOptions();
    }

}
