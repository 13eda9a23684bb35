/*
 * Configuration service for the loss event app, based on the add-new-app service. Loading
 * deserializes lossevent_config.json into a LossEventConfig, loads the extended config and fills
 * defaults into it. Saving validates through the superclass and then updates the password of each
 * locale's user. Readable and writable copies decrypt or encrypt the locale passwords on a JSON
 * round-trip copy.
 */
package com.ibm.openpages.components.lossevent;

import com.google.common.base.Joiner;
import com.google.common.base.Predicate;
import com.google.common.collect.Maps;
import com.ibm.openpages.api.security.IUser;
import com.ibm.openpages.api.service.ISecurityService;
import com.ibm.openpages.api.service.IServiceFactory;
import com.ibm.openpages.components.addNewApp.AddNewAppConfigExtended;
import com.ibm.openpages.components.addNewApp.AddNewAppConfigService;
import com.ibm.openpages.components.addNewApp.ObjectTypeConfig;
import com.ibm.openpages.components.addNewApp.ObjectTypeConfigExtended;
import com.openpages.apps.common.util.StringUtil;
import com.openpages.aurora.service.security.KeyStoreUtil;
import com.openpages.aurora.service.util.ConfigurationUtil;
import com.openpages.sdk.admin.configuration.ConfigValidationException;
import com.openpages.sdk.admin.configuration.IConfig;

import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.codehaus.jackson.map.ObjectMapper;
import org.springframework.core.io.ClassPathResource;
import org.springframework.stereotype.Service;

/**
 * LossEventConfigService
 */
@Service("losseventConfigService")
public class LossEventConfigService extends AddNewAppConfigService {

  /**
   * Object type name to intro message key; its key set also decides which object types init fills
   * in.
   */
  private static Map<String, String> introKeyMap = new HashMap<String, String>();

  static {
    introKeyMap.put("LossEvent", "loss.event.entry.loss.event.intro");
    introKeyMap.put("LossImpact", "loss.event.entry.loss.impact.intro");
    introKeyMap.put("LossRecovery", "loss.event.entry.loss.recovery.intro");
    introKeyMap.put("SOXDocument", "loss.event.entry.file.intro");
  }

  private static final String LOSSEVENT_CONFIG_FILE = "lossevent_config.json";
  
	private static final Logger logger = Logger.getLogger(LossEventConfigService.class);

  
  /**
   * Constructs a LossEventConfigService.
   */
  public LossEventConfigService() {
    // The validator is passed to the superclass; the metadata resource is read from the classpath.
    super(new LossEventConfigValidator());
    
    this.setConfigResourceMetadata(new ClassPathResource("config/lossevent_config_metadata.json"));
  }

  /**
   * Gets the LossEventConfig.
   *
   * @return LossEventConfig
   * @throws Exception when error
   */
  public LossEventConfig getLossEventConfig() throws Exception {
    return (LossEventConfig) getConfig();
  }

  @Override
  protected String getFileName() {
    return LOSSEVENT_CONFIG_FILE;
  }

  @Override
  protected void loadConfigObjects(InputStream in, boolean isInitializing, HttpServletRequest request) throws Exception {
    
    // A null stream skips loading, so no defaults are applied either.
    if (in != null) {
      ObjectMapper mapper = new ObjectMapper();
      deserializeJson(in, isInitializing, mapper, LossEventConfig.class, request);
            
      // The extended config must be loaded before init, which reads and writes it.
      loadObjectTypesConfigExtended();
       
      // Failures while applying defaults are logged, not rethrown, so loading still completes.
      try {
        init();
      } catch (Exception e) {
        logException(e, true, "");
      }
    }
  }
  
  
  private void init() throws Exception {
    LossEventConfig config = getLossEventConfig();
    AddNewAppConfigExtended configExtended = getConfigExtended();
    
    // Set basic app variables
    if (!StringUtil.isGood(configExtended.getObjectTypeName())) {
      // Each default here is applied only when the current value fails StringUtil.isGood, so
      // configured values win.
      configExtended.setObjectTypeName("LossEvent");
    }
    
    if (!StringUtil.isGood(configExtended.getParentObjectType())) {
      configExtended.setParentObjectType("SOXBusEntity");
    }
    
    if (!StringUtil.isGood(configExtended.getProfileName())) {
      configExtended.setProfileName("Loss Event Entry");
    }
    
    // Set key for logo image "alt" text
    if (!StringUtil.isGood(configExtended.getLogoAltTextKey())) {
      configExtended.setLogoAltTextKey("loss.event.entry.logo.alt");
    }
    
    // Set key for help text
    if (!StringUtil.isGood(configExtended.getHelpTextKey())) {
      configExtended.setHelpTextKey("loss.event.entry.overall.help");
    }
    
    // Set key for help dialog title
    if (!StringUtil.isGood(configExtended.getHelpDialogTitleKey())) {
      configExtended.setHelpDialogTitleKey("loss.event.entry.overall.help.title");
    }
    
    // Set path to logo image
    configExtended.setLogoRelativePath(
        Joiner.on("/").join("..", "..", "..", "images", "lossevent", "Logo.png"));
    
    // Set proxy string
    configExtended.setProxyString("lossevent");
    
    // Set the list of enabled locales
    Predicate<Map.Entry<String, LossEventLocaleConfig>> isEnabled = new Predicate<Map.Entry<String, LossEventLocaleConfig>>() {
      @Override
      public boolean apply(Map.Entry<String, LossEventLocaleConfig> entry) {
        return entry.getValue().isEnabled();
      }
    };
    // Uses the keys of locales whose config reports isEnabled; a null locale map gives an empty
    // set. Example: {en: enabled, fr: disabled} gives {en}.
    configExtended.setLocales(config.getLocales() == null ? new HashSet<String>() : Maps.filterEntries(config.getLocales(), isEnabled).keySet());

    // Set key for the locale field label
    if (!StringUtil.isGood(configExtended.getLocaleFieldLabelKey())) {
      configExtended.setLocaleFieldLabelKey("loss.event.entry.config.locales.title");
    }

    // Unlike the fields above, this one is read and written through a fresh getConfigExtended
    // call.
    if (!StringUtil.isGood(getConfigExtended().getOnCreatePutUrlRoot())) {
      getConfigExtended().setOnCreatePutUrlRoot("app/lossevent/created/");
    }

    Map<String, ObjectTypeConfig> objectTypesConfig = config.getObjectTypesConfig();
    
    // Fill in values for all object types config and extended config
    for (String objectType : introKeyMap.keySet()) {
      // Looks up both the base and extended config for each of the four object types in
      // introKeyMap.
      ObjectTypeConfig otConfig = objectTypesConfig.get(objectType);
      ObjectTypeConfigExtended otConfigExtended = getConfigExtended().getObjectTypesConfigExtended().get(objectType);
      // Adds an empty ObjectTypeConfig for any missing type so every introKeyMap type has an
      // entry.
      if (otConfig == null) {
        otConfig = new ObjectTypeConfig();
        objectTypesConfig.put(objectType, otConfig);
      }

      // The intro key default is written to the extended config, not the base one.
      if (!StringUtil.isGood(otConfigExtended.getIntroKey())) {
        otConfigExtended.setIntroKey(introKeyMap.get(objectType));
      }
      
    }
  }
  
  @Override
  public synchronized void saveConfig(IConfig config, HttpServletRequest request) 
    throws Exception {
    
    try {
      // Non-fatal validation problems are swallowed here; only a fatal ConfigValidationException
      // aborts the save.
      super.saveConfig(config, request);  // Validates config first
    } catch (ConfigValidationException e) {
      if (e.hasFatal()) {
        throw e;
      }
    }
    
    // The security service is built from the config passed in, not the stored one.
    IServiceFactory serviceFactory = serviceHelper.getServiceFactory(request, config);
    ISecurityService securityService = serviceFactory.createSecurityService();
    
    // Each locale names a user whose password is set to that locale's configured password.
    for (LossEventLocaleConfig locale : getLossEventConfig().getLocales().values()) {
      IUser user = null;
      // A failed lookup is logged at debug level and treated like a missing user.
      try {
        user = securityService.getUser(locale.getUser());
      }
      catch (Exception e) {
        logger.debug("User lookup failed for: " + locale.getUser(), e);
      }
      // Missing users are warned about and skipped, so one bad locale does not stop the others.
      if (user == null) {
        logger.warn("Cannot update password for the following user who does not exist: " + locale.getUser());
        continue;
      }
      user.changePassword(locale.getPassword());
    }
  }
  
  protected IConfig getReadableConfig(IConfig rawConfig, HttpServletRequest request) throws Exception {
    ObjectMapper mapper = new ObjectMapper();
    // Serializing and reading back yields a separate LossEventConfig, so rawConfig's passwords are
    // left as they were.
    String json = mapper.writeValueAsString(rawConfig);
    LossEventConfig copy = mapper.readValue(json, LossEventConfig.class);
    
    // Decrypts each locale password with the key store properties for the readable form.
    for (LossEventLocaleConfig locale : copy.getLocales().values()) {
      locale.setPassword(ConfigurationUtil.decrypt(locale.getPassword(),
          KeyStoreUtil.getKeyStoreProperties()));
    }
    return copy;
  }
  
  protected IConfig getWritableConfig(IConfig rawConfig, HttpServletRequest request) throws Exception {
    ObjectMapper mapper = new ObjectMapper();
    String json = mapper.writeValueAsString(rawConfig);
    LossEventConfig copy = mapper.readValue(json, LossEventConfig.class);
    
    // Mirror of getReadableConfig: encrypts each password on the copy before it is written.
    for (LossEventLocaleConfig locale : copy.getLocales().values()) {
      locale.setPassword(ConfigurationUtil.encrypt(locale.getPassword(),
          KeyStoreUtil.getKeyStoreProperties()));
    }
    return copy;
  }
  
}
