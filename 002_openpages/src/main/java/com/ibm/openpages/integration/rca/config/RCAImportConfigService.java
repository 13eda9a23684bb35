/*
 * Loads, creates and saves the persisted RCA import configuration, leaving storage and event
 * handling to ConfigService and supplying the RCA-specific pieces: a validator, a metadata file on
 * the classpath, a fixed config file name, JSON deserialization into RCAImportConfig, and
 * encryption of the API key. When no stored resource exists, a default RCAImportConfig marked
 * unvalidated is used, and the first save creates the resource. The API key is decrypted in the
 * config returned for reading and encrypted in a separate copy prepared for writing.
 */
package com.ibm.openpages.integration.rca.config;

import com.openpages.apps.common.ConfigService;
import com.openpages.apps.common.util.StringUtil;
import com.openpages.aurora.service.security.KeyStoreUtil;
import com.openpages.aurora.service.util.ConfigurationUtil;
import com.openpages.sdk.admin.configuration.IConfig;
import com.openpages.sdk.repository.Resource;

import java.io.InputStream;

import javax.servlet.http.HttpServletRequest;

import org.codehaus.jackson.map.ObjectMapper;
import org.springframework.core.io.ClassPathResource;

public class RCAImportConfigService extends ConfigService {
	
    private static final String RCA_CONFIG_FILE = "rcaimport_config.json";

    public static final String RCA_INTG_PERMISSION = "All/SOX/Administration/RCA Integration";
    
    /**
     * The metadata is loaded once here and again in loadConfig whenever no stored resource is
     * found.
     */
    public RCAImportConfigService() {
        super(new RCAImportConfigValidator());
        setConfigResourceMetadata(new ClassPathResource("com/ibm/openpages/integration/rca/config/rcaimport_config_metadata.json"));
        loadConfigMetadata();
    }

    public String getFileName() {
        return RCA_CONFIG_FILE;
    }

    protected void loadConfigObjects(InputStream configStream, boolean fireEvents, HttpServletRequest request) throws Exception {
        // A null stream is ignored, so this call leaves the current config untouched.
        if (configStream != null) {
            ObjectMapper objectMapper = new ObjectMapper();
            deserializeJson(configStream, fireEvents, objectMapper, RCAImportConfig.class, request);
        }
    }

    @Override
    protected void loadConfig(Resource resource, boolean fireEvents, HttpServletRequest request) throws Exception {
        // No stored resource yet: fall back to the constructor defaults, flagged unvalidated,
        // under the name from getFileName.
        if (resource == null) {
            loadConfigMetadata();
            IConfig defaultConfig = new RCAImportConfig();
            defaultConfig.setValidated(false); // config is not yet valid
            setConfig(defaultConfig, getFileName());
        } else {
            super.loadConfig(resource, fireEvents, request);
        }
    }

    @Override
    public void saveConfig(IConfig config, String name, HttpServletRequest request) throws Exception {
        Resource configResource = getConfigResource(name, request);
        if (configResource == null) {
            // first time in
            super.createConfig(config, name, request);
        } else {
            super.saveConfig(config, name, request);
        }
    }

    protected IConfig getReadableConfig(IConfig config, HttpServletRequest request) throws Exception {
    	RCAImportConfig rcaImportConfig = (RCAImportConfig) config;
        // Decrypts in place on the object passed in and returns that same instance; a key
        // StringUtil.isGood rejects is left as is.
        if (StringUtil.isGood(rcaImportConfig.getRcaApiKey())) {
        	rcaImportConfig.setRcaApiKey(ConfigurationUtil.decrypt(rcaImportConfig.getRcaApiKey(), KeyStoreUtil.getKeyStoreProperties()));
        }
        return rcaImportConfig;
    }

    protected IConfig getWritableConfig(IConfig config, HttpServletRequest request) throws Exception {
        ObjectMapper objectMapper = new ObjectMapper();
        // Round-tripping through JSON yields a separate RCAImportConfig, so encrypting its key
        // below leaves the caller's plaintext key untouched.
        String objDefJSON = objectMapper.writeValueAsString(config);
        RCAImportConfig rcaImportConfig = objectMapper.readValue(objDefJSON, RCAImportConfig.class);
        
        if (StringUtil.isGood(rcaImportConfig.getRcaApiKey())) {
        	rcaImportConfig.setRcaApiKey(ConfigurationUtil.encrypt(rcaImportConfig.getRcaApiKey(), KeyStoreUtil.getKeyStoreProperties()));
        }
        return rcaImportConfig;
    }
}
