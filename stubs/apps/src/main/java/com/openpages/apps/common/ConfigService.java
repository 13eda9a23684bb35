// Stand-in for the platform web layer's configuration service: an app's JSON configuration kept as a file in the repository's configuration folder, loaded, validated, saved and deleted.
package com.openpages.apps.common;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.fasterxml.jackson.core.type.TypeReference;
import com.openpages.apps.common.resource.ResourceClient;
import com.openpages.sdk.admin.configuration.ConfigCache;
import com.openpages.sdk.admin.configuration.ConfigIssue;
import com.openpages.sdk.admin.configuration.ConfigValidationException;
import com.openpages.sdk.admin.configuration.IConfig;
import com.openpages.sdk.repository.Resource;

public abstract class ConfigService {

    private static final org.apache.commons.logging.Log LOG = org.apache.commons.logging.LogFactory.getLog(ConfigService.class);

    /** The repository folder that holds the configuration files. */
    public static final String CONFIG_FOLDER = "/Configuration";

    protected IServiceHelper serviceHelper = new ServiceHelper();

    private final IConfigValidator validator;
    private IConfig config;
    private String configName;
    private boolean configLoaded;
    private org.springframework.core.io.Resource configResourceMetadata;
    private Map<String, Object> configResourceMetadataMap;
    /** True while readConfig has the service read a configuration that is not to become the current one. */
    private boolean readingOnly;

    public ConfigService(IConfigValidator validator) {
        this.validator = validator;
    }

    /** A service over a configuration given as JSON text (and its metadata), not read from the repository. */
    public ConfigService(IConfigValidator validator, String jsonString, String jsonStringMeta, HttpServletRequest request) {
        this.validator = validator;
        try {
            if (jsonStringMeta != null) {
                configResourceMetadataMap = new com.fasterxml.jackson.databind.ObjectMapper().readValue(jsonStringMeta,
                        new TypeReference<Map<String, Object>>() { });
            }
            if (jsonString != null) {
                loadConfigObjects(new ByteArrayInputStream(jsonString.getBytes(StandardCharsets.UTF_8)), true, request);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    /** The file name of the configuration, relative to the configuration folder. */
    protected abstract String getFileName();

    /** Reads the configuration from the stream (null = nothing stored) by calling deserializeJson. */
    protected abstract void loadConfigObjects(InputStream in, boolean isInitializing, HttpServletRequest request) throws Exception;

    protected IConfigValidator getValidator() {
        return validator;
    }

    public boolean getIsConfigLoaded() {
        return configLoaded;
    }

    /** Parses the JSON into the configuration class and keeps its readable form as the current configuration. */
    protected void deserializeJson(InputStream in, boolean isInitializing, org.codehaus.jackson.map.ObjectMapper mapper,
            Class<?> configClass, HttpServletRequest request) throws Exception {
        IConfig read = (IConfig) mapper.readValue(in, configClass);
        if (readingOnly) {
            config = read;
            return;
        }
        setConfig(getReadableConfig(read, request), configName != null ? configName : getFileName());
    }

    protected void setConfig(IConfig config, String name) {
        this.config = config;
        this.configName = name;
        this.configLoaded = true;
        if (config != null && name != null) {
            ConfigCache.putConfig(name, config);
        }
    }

    /** Hook: the configuration as the application reads it (e.g. secrets decrypted). */
    protected IConfig getReadableConfig(IConfig config, HttpServletRequest request) throws Exception {
        return config;
    }

    /** Hook: the configuration as it is stored (e.g. secrets encrypted). */
    protected IConfig getWritableConfig(IConfig config, HttpServletRequest request) throws Exception {
        return config;
    }

    public void setConfigResourceMetadata(org.springframework.core.io.Resource metadata) {
        this.configResourceMetadata = metadata;
    }

    /** Reads the metadata JSON (field descriptions for the admin page) from its class path resource. */
    public void loadConfigMetadata() {
        if (configResourceMetadata == null || !configResourceMetadata.exists()) {
            return;
        }
        try (InputStream in = configResourceMetadata.getInputStream()) {
            configResourceMetadataMap = new com.fasterxml.jackson.databind.ObjectMapper().readValue(in,
                    new TypeReference<Map<String, Object>>() { });
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read the configuration metadata " + configResourceMetadata, e);
        }
    }

    public Map<String, Object> getConfigResourceMetadataMap(HttpServletRequest request) throws Exception {
        if (configResourceMetadataMap == null) {
            loadConfigMetadata();
        }
        return configResourceMetadataMap;
    }

    /** The repository file of the configuration; null when it has never been saved. */
    protected Resource getConfigResource(String name, HttpServletRequest request) throws Exception {
        return ResourceClient.findFile(CONFIG_FOLDER + "/" + name, request);
    }

    /** Loads the configuration from its repository file (null = nothing stored, the configuration stays as it is). */
    protected void loadConfig(Resource resource, boolean fireEvents, HttpServletRequest request) throws Exception {
        if (resource == null) {
            loadConfigObjects(null, fireEvents, request);
            return;
        }
        try (InputStream in = new ByteArrayInputStream(ResourceClient.readFile(resource, request))) {
            loadConfigObjects(in, fireEvents, request);
        }
    }

    /** Reads the configuration again from the repository. */
    public void reload(HttpServletRequest request, HttpServletResponse response) throws Exception {
        String name = getFileName();
        configName = name;
        loadConfig(name == null ? null : getConfigResource(name, request), true, request);
        configLoaded = true;
    }

    /** The current configuration, loaded first when it has not been. */
    public IConfig getConfig() throws Exception {
        if (!configLoaded) {
            reload(null, null);
        }
        return config;
    }

    public IConfig getConfig(HttpServletRequest request) throws Exception {
        if (!configLoaded) {
            reload(request, null);
        }
        return config;
    }

    /**
     * The configuration as the application reads it, read again from the repository with reload (else loaded first when
     * needed); with validate, an invalid one fails with its issues.
     */
    public IConfig getConfig(HttpServletRequest request, boolean validate, boolean reload) throws Exception {
        if (reload) {
            reload(request, null);
        }
        IConfig current = getConfig(request);
        if (validate) {
            List<ConfigIssue> issues = validator == null ? null : validator.validate(request, serviceHelper, current);
            if (issues != null && !issues.isEmpty()) {
                throw new SimpleException(issues.get(0).getMessage());
            }
        }
        return current;
    }

    /** Another configuration file of the store, read as the same configuration class. */
    public IConfig getConfig(String fileName) throws Exception {
        return getConfig(fileName, null);
    }

    public IConfig getConfig(String fileName, HttpServletRequest request) throws Exception {
        IConfig current = getConfig(request);
        Class<?> type = current != null ? current.getClass() : null;
        return readConfig(fileName, type, request);
    }

    protected IConfig readConfig(String fileName, Class<?> type, HttpServletRequest request) throws Exception {
        Resource resource = getConfigResource(fileName, request);
        if (resource == null || type == null) {
            return null;
        }
        byte[] json = ResourceClient.readFile(resource, request);
        IConfig read = readConfig(json, request);
        if (read == null) {
            com.fasterxml.jackson.databind.ObjectMapper mapper = new com.fasterxml.jackson.databind.ObjectMapper()
                    .configure(com.fasterxml.jackson.databind.DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            read = (IConfig) mapper.readValue(json, type);
        }
        return getReadableConfig(read, request);
    }

    /**
     * A configuration given as JSON values (such as a request's body) read the way the service reads its own, as it is
     * given; as the class with a plain mapper by a service that reads none.
     */
    public IConfig readConfig(Map<String, Object> data, Class<?> type, HttpServletRequest request) throws Exception {
        org.codehaus.jackson.map.ObjectMapper mapper = new org.codehaus.jackson.map.ObjectMapper();
        IConfig read = readConfig(mapper.writeValueAsBytes(data), request);
        return read != null ? read : (IConfig) mapper.convertValue(data, type);
    }

    /**
     * The JSON read by the service's loadConfigObjects (its mapper and what it does with what it read), the current
     * configuration staying as it was; null when the service reads nothing from it.
     */
    private synchronized IConfig readConfig(byte[] json, HttpServletRequest request) throws Exception {
        IConfig current = config;
        readingOnly = true;
        try {
            loadConfigObjects(new ByteArrayInputStream(json), false, request);
            return config != current ? config : null;
        } finally {
            readingOnly = false;
            config = current;
        }
    }

    /** Runs the validator; issues are thrown as a ConfigValidationException. A valid configuration is marked validated. */
    public void validate(IConfig config, boolean reload, HttpServletRequest request, boolean throwIssues) throws Exception {
        validate(config, validator, request, throwIssues);
        if (reload) {
            setConfig(config, configName != null ? configName : getFileName());
        }
    }

    public void validate(HttpServletRequest request, boolean throwIssues) throws Exception {
        validate(getConfig(request), false, request, throwIssues);
    }

    protected void validate(IConfig config, IConfigValidator configValidator, HttpServletRequest request, boolean throwIssues)
            throws Exception {
        List<ConfigIssue> issues = configValidator == null ? Collections.<ConfigIssue>emptyList()
                : configValidator.validate(request, serviceHelper, config);
        boolean valid = issues == null || issues.isEmpty();
        if (config != null) {
            config.setValidated(valid);
        }
        if (!valid && throwIssues) {
            throw new ConfigValidationException(new ArrayList<ConfigIssue>(issues));
        }
    }

    /** Validates, stores and makes current the configuration. */
    public void saveConfig(IConfig config, HttpServletRequest request) throws Exception {
        saveConfig(config, getFileName(), request);
    }

    public void saveConfig(IConfig config, String name, HttpServletRequest request) throws Exception {
        saveConfig(config, name, validator, request);
    }

    public void saveConfig(IConfig config, String name, IConfigValidator configValidator, HttpServletRequest request) throws Exception {
        ConfigValidationException issues = null;
        try {
            validate(config, configValidator, request, true);
        } catch (ConfigValidationException e) {
            if (e.hasFatal()) {
                throw e;
            }
            issues = e;
        }
        write(config, name, request);
        if (name != null && name.equals(getFileName())) {
            setConfig(config, name);
        }
        if (issues != null) {
            throw issues;
        }
    }

    /** Stores a configuration that has no file yet. */
    protected void createConfig(IConfig config, String name, HttpServletRequest request) throws Exception {
        saveConfig(config, name, validator, request);
    }

    private void write(IConfig config, String name, HttpServletRequest request) throws Exception {
        byte[] json = new org.codehaus.jackson.map.ObjectMapper().writeValueAsBytes(getWritableConfig(config, request));
        ResourceClient.writeFile(CONFIG_FOLDER + "/" + name, json, request);
    }

    /** Logs a problem met while reading the configuration: as an error, or else as a warning, after the message given. */
    protected void logException(Exception e, boolean isError, String message) {
        String text = (message == null || message.isEmpty() ? "" : message + ": ") + e.getMessage();
        if (isError) {
            LOG.error(text, e);
        }
        else {
            LOG.warn(text, e);
        }
    }

    public void deleteConfig(String name, HttpServletRequest request) throws Exception {
        ResourceClient.deleteFile(CONFIG_FOLDER + "/" + name, request);
        if (name.equals(configName)) {
            config = null;
            configLoaded = false;
        }
    }
}
