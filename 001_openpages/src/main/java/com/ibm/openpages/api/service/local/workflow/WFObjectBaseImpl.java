/*
 * Keeps a lazily created map of named application properties. Jackson fills it through
 * setAppProperty, so unknown JSON keys land in the map, and it writes the non-null entries back as
 * top-level keys through any(). The copy constructor puts the entries into a new HashMap, so later
 * puts on either object do not affect the other, though the values themselves are shared.
 * getUsersLabel separately picks the label that matches the current locale.
 */
package com.ibm.openpages.api.service.local.workflow;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.ibm.openpages.api.Check;
import com.ibm.openpages.api.metadata.ILabel;
import com.openpages.sdk.common.OpenpagesContext;
import com.openpages.sdk.i18n.I18NLocaleCache;
import com.openpages.sdk.i18n.OpenpagesLocale;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base class for workflow objects that carry application properties
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE)
public abstract class WFObjectBaseImpl extends WFCacheableImpl implements Serializable, IWFObjectBase {
	private static final long serialVersionUID = -4692338737281005697L;

	/**
	 * Application properties
	 */
	@JsonIgnore
	protected Map<String, Object> appProperties;

	/**
	 * Standard constructor
	 */
	public WFObjectBaseImpl() {}

	/**
	 * Copy constructor
	 * 
	 * @param from
	 */
	protected WFObjectBaseImpl(WFObjectBaseImpl from) {
		this();
		if (from.appProperties != null) {
			this.appProperties = new HashMap<>();
			this.appProperties.putAll(from.appProperties);
		}
		
	}

	/**
	 * Get an application property by name
	 */
	@Override
	public Object getAppProperty(String name) {
		Check.checkArgument(name != null && !name.isEmpty(), "Application Property name cannot be null or empty");

		Object value = null;

		if (this.appProperties != null)
			value = this.appProperties.get(name);

		return value;
	}

	/**
	 * Application properties with non-null values, for JSON output
	 */
	@Override
	@JsonAnyGetter
	public Map<String, Object> any() {

		Map<String, Object> anyValues = this.appProperties;
		if (this.appProperties != null) {
			// A fresh map is built so that entries with null values are dropped: {a=1, b=null}
			// yields {a=1}. Changing the returned map does not change appProperties.
			anyValues = new HashMap<String, Object>();
			for (Map.Entry<String, Object> entry : this.appProperties.entrySet()) {
				// do not include the entry IF there is no value
				if (entry.getValue() != null) anyValues.put(entry.getKey(), entry.getValue());
			}
		}
		if (anyValues == null) return null;
		
		// The map is wrapped as unmodifiable only while the instance is read-only.
		return this.isObjectInstanceReadOnly() ? Collections.unmodifiableMap(anyValues) : anyValues;

	}

	/**
	 * Set an application property
	 */
	@Override
	@JsonAnySetter
	public void setAppProperty(String name, Object value) {

		// check the instance can be modified
		checkReadOnlyMode();

		Check.checkArgument(name != null && !name.isEmpty(), "Application Property name cannot be null or empty");

		if (this.appProperties == null) this.appProperties = new HashMap<>();

		// A null value is stored as well, so afterwards hasAppProperty returns true while
		// getAppProperty returns null and any() omits the key.
		this.appProperties.put(name, value);
	}

	/**
	 * Check whether an application property is present
	 */
	@Override
	public boolean hasAppProperty(String name) {
		return this.appProperties != null && this.appProperties.keySet().contains(name);
	}


	/**
	 * Clear all application properties
	 */
	@Override
	public void clearAppProperties(boolean clearLabels) {
		checkReadOnlyMode();
		// The map is set to null rather than emptied; the clearLabels flag is not used at this
		// level.
		this.appProperties = null;
	}
	
	@Override
	public WFObjectBaseImpl clone() {
		return null;
	}
	
	protected static String getUsersLabel(List<ILabel> labels, String defaultLabel) {

		if (labels == null) {
			return defaultLabel;
		}

		OpenpagesContext context = OpenpagesContext.getContext();
		OpenpagesLocale locale = context.getLocale();

		// The locale falls back from the context locale to the token's locale id, then to en_US.
		if (locale == null && context.getToken() != null) {
			locale = I18NLocaleCache.getLocale(context.getToken().getLocaleId());
		}

		if (locale == null) {
			locale = I18NLocaleCache.getLocale("en_US");

		}

		for (ILabel label : labels) {
			// Labels are matched on Java locale equality, and the first match wins.
			if (label.getLocale().equals(locale.getJavaLocale())) {
				return label.getValue();
			}
		}
		// An empty list or no matching label returns null; defaultLabel is used only when the list
		// itself is null.
		return null;

	}
}
