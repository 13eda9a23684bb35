/*
 * Connects an AddNewAppConfigExtended to the validator and, once the base ConfigService has
 * deserialized the JSON stream, builds one empty ObjectTypeConfigExtended per configured object
 * type. Both constructors call super first and then hand the same configExtended instance to the
 * validator, so the service and the validator share this state.
 */
package com.ibm.openpages.components.addNewApp;

import com.ibm.openpages.components.lossevent.LossEventConfig;
import com.openpages.apps.common.ConfigService;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.codehaus.jackson.map.ObjectMapper;

public class AddNewAppConfigService extends ConfigService {

	/**
	 * Created during field initialization, which runs before each constructor body, so it already
	 * exists when the constructors pass it to the validator.
	 */
	private AddNewAppConfigExtended configExtended = new AddNewAppConfigExtended();
	
	public AddNewAppConfigService(AddNewAppConfigValidator validator) {
		super(validator);
		validator.setConfigExtended(configExtended);
	}

	public AddNewAppConfigService(AddNewAppConfigValidator validator, String jsonString, String jsonStringMeta, HttpServletRequest request) {
		super(validator, jsonString, jsonStringMeta, request);
		validator.setConfigExtended(configExtended);
	}
	
	public AddNewAppConfigExtended getConfigExtended() {
		return configExtended;
	}
	
	@Override
	protected String getFileName() {
		return null;
	}

	@Override
	@SuppressWarnings({ "rawtypes", "unchecked" })
	protected void loadConfigObjects(InputStream in, boolean isInitializing, HttpServletRequest request) throws Exception {
		// With a null stream nothing is deserialized, and objectTypesConfigExtended keeps its
		// earlier value, which is null on a fresh instance.
		if (in != null) {
			ObjectMapper mapper = new ObjectMapper();
			deserializeJson(in, isInitializing, mapper, LossEventConfig.class, request);
			// Runs after deserializeJson so that getConfig() returns the newly loaded settings; it
			// replaces any earlier map as a whole.
			loadObjectTypesConfigExtended();
		}
	}
	
	protected void loadObjectTypesConfigExtended() throws Exception {
		Map<String, ObjectTypeConfigExtended> objectTypesConfigExtended = new HashMap<String, ObjectTypeConfigExtended>();
		// getObjectTypesConfig never returns null, so a configuration with no object types yields
		// an empty map rather than a NullPointerException.
		for (String objectType : ((AddNewAppConfig) getConfig()).getObjectTypesConfig().keySet()) {
			objectTypesConfigExtended.put(objectType, new ObjectTypeConfigExtended());
		}
		configExtended.setObjectTypesConfigExtended(objectTypesConfigExtended);
	}

}
