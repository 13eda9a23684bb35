// Stand-in for the platform web layer's multi-file configuration service: several configuration files of one kind in the configuration folder.
package com.openpages.apps.common;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import com.fasterxml.jackson.core.type.TypeReference;
import com.openpages.apps.common.resource.ResourceClient;
import com.openpages.sdk.admin.configuration.IConfig;
import com.openpages.sdk.repository.Resource;
import com.openpages.sdk.repository.ResourceSummary;

public class MultiFileConfigService extends ConfigService {

    public MultiFileConfigService(IConfigValidator validator) {
        super(validator);
    }

    @Override
    protected String getFileName() {
        return null;
    }

    @Override
    protected void loadConfigObjects(InputStream in, boolean isInitializing, HttpServletRequest request) throws Exception {
    }

    /** The named file read as the given configuration class. */
    public IConfig getConfig(String fileName, HttpServletRequest request, Class<?> configClass) throws Exception {
        return readConfig(fileName, configClass, request);
    }

    /**
     * Another configuration file of the store, read as the class the configuration metadata of its folder names
     * ("configClass" in "&lt;folder&gt;_config_metadata.json"); a new one of that class while the file is not stored.
     */
    @Override
    public IConfig getConfig(String fileName, HttpServletRequest request) throws Exception {
        int slash = fileName.lastIndexOf('/');
        Map<String, Object> metadata = slash < 0 ? null
                : getConfigResourceMetadataMap(fileName.substring(0, slash) + "_config_metadata.json", request);
        if (metadata == null || metadata.get("configClass") == null) {
            return super.getConfig(fileName, request);
        }
        Class<?> configClass = Class.forName((String) metadata.get("configClass"));
        IConfig config = getConfig(fileName, request, configClass);
        return config != null ? config : (IConfig) configClass.getDeclaredConstructor().newInstance();
    }

    /** The metadata of a configuration kind, read from its metadata file in the configuration folder. */
    public Map<String, Object> getConfigResourceMetadataMap(String metaFileName, HttpServletRequest request) throws Exception {
        Resource resource = getConfigResource(metaFileName, request);
        if (resource == null) {
            return null;
        }
        return new com.fasterxml.jackson.databind.ObjectMapper().readValue(ResourceClient.readFile(resource, request),
                new TypeReference<Map<String, Object>>() { });
    }

    /** The files of a sub-folder of the configuration folder. */
    public List<ResourceSummary> getFiles(String folder, HttpServletRequest request) throws Exception {
        return ResourceClient.listFiles(CONFIG_FOLDER + "/" + folder, request);
    }

    public void validate(IConfig config, IConfigValidator configValidator, HttpServletRequest request) throws Exception {
        validate(config, configValidator, request, true);
    }
}
