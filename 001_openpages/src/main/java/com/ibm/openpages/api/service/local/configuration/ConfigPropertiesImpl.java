/*
 * Reads configuration settings from the registry by path, returning plain values as stored and
 * decrypting values that start with the encryption prefix. The one-argument lookup and the
 * existence test both go through the two-argument lookup, so the prefix handling lives in one
 * place.
 */
package com.ibm.openpages.api.service.local.configuration;

import com.ibm.openpages.api.Check;
import com.ibm.openpages.api.OpenPagesException;
import com.ibm.openpages.api.configuration.IConfigProperties;
import com.openpages.aurora.service.util.ConfigurationUtil;
import com.openpages.sdk.admin.registry.Registry;
import com.openpages.sdk.admin.registry.RegistryEntry;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConfigPropertiesImpl implements IConfigProperties {
    /**
     * Marks a stored value as encrypted; it is stripped off before the rest is passed to decrypt.
     */
    private static final String ENC_PREFIX = "[#ENC#]";

	ConfigPropertiesImpl() {
	}

	@Override
	public String getProperty(String propertyName) {
		Check.checkNotNull(propertyName,"propertyName cannot be null.");
		// A null default means a missing property yields null, which is what propertyExists tests
		// for.
		return getProperty(propertyName, (String)null);
	}
	
	@Override
	public boolean propertyExists(String propertyName) {
		Check.checkNotNull(propertyName,"propertyName cannot be null.");
		return (getProperty(propertyName) != null);
	}

	@Override
	public String getProperty(String propertyName, String defaultValue) {
		Check.checkNotNull(propertyName,"propertyName cannot be null.");
		String propertyValue = Registry.getStringValue(propertyName, defaultValue);
		if (propertyValue != null && propertyValue.startsWith(ENC_PREFIX)) {
			try {
				String decryptedValue = ConfigurationUtil.decrypt(propertyValue.substring(ENC_PREFIX.length()));
				return decryptedValue;
			} catch (IOException e) {
				throw new OpenPagesException("Failed to get the property value", e);
			}
		} else {
			return propertyValue;
		}
	}

	@Override
	public Map<String, String> getChildProperties(String propertyName) {
		Check.checkNotNull(propertyName,"propertyName cannot be null.");
		Map<String, String> settingMap = new HashMap<String, String>();

		List<RegistryEntry> registryEntries = Registry.getChildEntries(propertyName);
		for (RegistryEntry registryEntry : registryEntries) {
			// Keys are the paths the registry reports for each child entry, and values are read
			// with a null default; a repeated path keeps only the last value put.
			settingMap.put(registryEntry.getPath(), registryEntry.getValue(null));
		}
		return settingMap;
	}
}
