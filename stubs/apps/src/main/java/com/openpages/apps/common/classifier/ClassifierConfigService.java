// Stand-in for the platform's classifier configuration service: one "<name>_config.json" file per classifier in the classifier folder.
package com.openpages.apps.common.classifier;

import javax.servlet.http.HttpServletRequest;

import com.openpages.apps.common.IConfigValidator;
import com.openpages.apps.common.MultiFileConfigService;
import com.openpages.apps.common.util.HttpContext;
import com.openpages.aurora.service.repository.IRepositoryServiceDelegate;
import com.openpages.aurora.service.framework.ServiceDelegateFactory;
import com.openpages.sdk.admin.configuration.IConfig;

import org.springframework.core.io.ClassPathResource;

public class ClassifierConfigService extends MultiFileConfigService {

    public static final String FOLDER = "classifiers";

    public ClassifierConfigService() {
        super(null);
        setConfigResourceMetadata(new ClassPathResource("config/classifier_config_metadata.json"));
    }

    /** The repository path of the folder holding the classifier files. */
    public String getFolderPath() {
        return CONFIG_FOLDER + "/" + FOLDER;
    }

    @Override
    public ClassifierConfig getConfig(String classifierName, HttpServletRequest request) throws Exception {
        return (ClassifierConfig) getConfig(fileOf(classifierName), request, ClassifierConfig.class);
    }

    /** A classifier's configuration is saved in its file of the classifier folder, where it is read from. */
    @Override
    public void saveConfig(IConfig config, String classifierName, IConfigValidator configValidator, HttpServletRequest request)
            throws Exception {
        super.saveConfig(config, fileOf(classifierName), configValidator, request);
    }

    private static String fileOf(String classifierName) {
        return FOLDER + "/" + classifierName + "_config.json";
    }

    public IRepositoryServiceDelegate getRepositoryServiceDelegate(HttpServletRequest request) throws Exception {
        return (IRepositoryServiceDelegate) ServiceDelegateFactory.getDelegate(
                HttpContext.getOpenpagesSession(request).getAuroraSession().getAccessToken(), IRepositoryServiceDelegate.class, null);
    }
}
