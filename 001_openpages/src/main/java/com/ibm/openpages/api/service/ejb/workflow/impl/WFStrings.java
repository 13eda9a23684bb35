/*
 * Indexes localized application strings by key, keeping one per-locale map per key and registering
 * that same map object in two lookup tables: one by KeyId and one by the string's key text.
 * Because both tables share the inner map, later strings added through the KeyId path also show up
 * in key-text lookups. getStrings and getString return null for an unknown key. getLabels instead
 * returns an empty list, and it turns each stored string into a locale-tagged label.
 */
package com.ibm.openpages.api.service.ejb.workflow.impl;

import com.ibm.openpages.api.metadata.ILabel;
import com.ibm.openpages.api.service.local.metadata.LabelImpl;
import com.openpages.aurora.util.StringUtil;
import com.openpages.sdk.i18n.I18NApplicationString;
import com.openpages.sdk.i18n.I18NLocaleCache;
import com.openpages.sdk.i18n.KeyId;
import com.openpages.sdk.i18n.LocaleId;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WFStrings {

	/**
	 * Maps each KeyId to its locale-to-string map; the inner map is the same instance as the one
	 * held in stringsByKeyVal.
	 */
	Map<KeyId, Map<LocaleId, I18NApplicationString>> stringsByKeyId = new HashMap<KeyId, Map<LocaleId, I18NApplicationString>>();
	/**
	 * Keyed by the key text of the first string added for a KeyId, since the entry is only written
	 * when the KeyId is first seen.
	 */
	Map<String, Map<LocaleId, I18NApplicationString>> stringsByKeyVal = new HashMap<String, Map<LocaleId, I18NApplicationString>>();

	public void addString(KeyId keyId, I18NApplicationString string) {
		Map<LocaleId, I18NApplicationString> strings = stringsByKeyId.get(keyId);

		if (strings == null) {
			strings = new HashMap<LocaleId, I18NApplicationString>();
			stringsByKeyId.put(keyId, strings);
			stringsByKeyVal.put(string.getKey(), strings);
		}

		// A second string for the same KeyId and locale replaces the earlier one.
		strings.put(string.getLocaleId(), string);
	}

	public List<ILabel> getLabels(KeyId keyId, boolean draft) {
		return buildLabelList(stringsByKeyId.get(keyId), draft);
	}

	public List<ILabel> getLabels(String key, boolean draft) {
		return buildLabelList(stringsByKeyVal.get(key), draft);
	}

	public List<I18NApplicationString> getStrings(KeyId keyId) {
		Map<LocaleId, I18NApplicationString> strings = stringsByKeyId.get(keyId);
		// Copies the values into a new list, in HashMap order, so callers can change the list
		// without touching the index.
		return strings == null ? null : new ArrayList<I18NApplicationString>(strings.values());
	}

	public List<I18NApplicationString> getStrings(String key) {
		Map<LocaleId, I18NApplicationString> strings = stringsByKeyVal.get(key);
		return strings == null ? null : new ArrayList<I18NApplicationString>(strings.values());
	}


	public I18NApplicationString getString(KeyId keyId, LocaleId locale) {
		Map<LocaleId, I18NApplicationString> strings = stringsByKeyId.get(keyId);
		return strings == null ? null : strings.get(locale);
	}

	public I18NApplicationString getString(String key, LocaleId locale) {
		Map<LocaleId, I18NApplicationString> strings = stringsByKeyVal.get(key);
		return strings == null ? null : strings.get(locale);
	}

	private List<ILabel> buildLabelList(Map<LocaleId, I18NApplicationString> strings, boolean draft) {
		List<ILabel> labels = new ArrayList<ILabel>();

		if (strings != null) {
			for (I18NApplicationString string : strings.values()) {
				// In draft mode the alternate translation wins when StringUtil.isGood accepts it;
				// otherwise the regular translated string is used.
				labels.add(new LabelImpl(I18NLocaleCache.getLocale(string.getLocaleId()).getJavaLocale(),
						draft && StringUtil.isGood(string.getTranslatedStringAlt()) ? string.getTranslatedStringAlt() : string.getTranslatedString()));
			}
		}

		return labels;
	}

}
