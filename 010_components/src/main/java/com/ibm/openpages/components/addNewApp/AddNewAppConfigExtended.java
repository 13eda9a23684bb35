/*
 * Holds values worked out at run time for the add-new-app component, kept apart from the
 * admin-editable AddNewAppConfig. They include parent, submitter email and triage team field ids,
 * the default parent id and name, display types, message keys for help, logo and locale, proxy and
 * URL strings, and a per-object-type map of ObjectTypeConfigExtended entries.
 * AddNewAppConfigService creates one instance per service and passes it to the validator in both
 * constructors, so both work on the same object. The service fills objectTypesConfigExtended after
 * JSON is loaded, and every accessor reads or writes its field directly with no copying or checks.
 */
package com.ibm.openpages.components.addNewApp;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AddNewAppConfigExtended implements Serializable {

	/**
	 * A fixed serialVersionUID; changing it makes instances serialized under the old value fail to
	 * deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = -8397845113487659543L;

	private String objectTypeName;
	private String parentObjectType;
	private String defaultParentId;
	private String defaultParentName;
	private String parentFieldId;
	/**
	 * False by default, so the parent field is not treated as required until
	 * setParentFieldRequired(true) is called.
	 */
	private boolean parentFieldRequired= false;
	/**
	 * True by default, unlike parentFieldRequired, and it stays true until
	 * setIncludeFileChildren(false) is called.
	 */
	private boolean includeFileChildren = true;
	private String helpTextKey;
	private String helpDialogTitleKey;
	/**
	 * Null until setLocales runs; the getter returns the same set, so a caller that changes it
	 * changes this config.
	 */
	private Set<String> locales;
	private String localeFieldLabelKey;
	private String logoRelativePath;
	private String logoAltTextKey;
	private String profileName;
	private String submitterEmailFieldId;
	private String triageTeamFieldId;
	private String triageTeamDisplayType;
	private String populateTriageTeamFieldId;
	private String populateTriageTeamDisplayType;
	private String onCreatePutUrlRoot;
	private String proxyString;
	
	/**
	 * Keyed by object type string and null until
	 * AddNewAppConfigService.loadObjectTypesConfigExtended runs. After that it holds one fresh
	 * ObjectTypeConfigExtended per key of AddNewAppConfig's object type map, for example two
	 * entries for a config that lists two types.
	 */
	private Map<String, ObjectTypeConfigExtended> objectTypesConfigExtended;
	/**
	 * Maps strings to Long values and has no default, so it is null until
	 * setUserDataProvidedFields is called and callers must allow for that.
	 */
	private Map<String, Long> userDataProvidedFields;
	/**
	 * Maps Long keys to lists of Long values and is null until setDateValidations is called.
	 */
	private Map<Long, List<Long>> dateValidations;
	
	public String getObjectTypeName() {
		return objectTypeName;
	}

	public void setObjectTypeName(String objectTypeName) {
		this.objectTypeName = objectTypeName;
	}

	public String getParentObjectType() {
		return parentObjectType;
	}

	/**
	 * The parameter is named defaultParentObjectType, but the value is stored in parentObjectType,
	 * the same field getParentObjectType returns.
	 */
	public void setParentObjectType(String defaultParentObjectType) {
		this.parentObjectType = defaultParentObjectType;
	}

	public String getDefaultParentId() {
		return defaultParentId;
	}

	public void setDefaultParentId(String defaultParentId) {
		this.defaultParentId = defaultParentId;
	}
	
	public String getParentFieldId() {
		return parentFieldId;
	}
	
	public String getDefaultParentName() {
		return defaultParentName;
	}

	public void setDefaultParentName(String defaultParentName) {
		this.defaultParentName = defaultParentName;
	}
	
	public String getProfileName() {
		return profileName;
	}
	
	public void setProfileName(String profileName) {
		this.profileName = profileName;
	}
	
	public boolean isIncludeFileChildren() {
		return this.includeFileChildren;
	}
	
	public void setIncludeFileChildren(boolean includeFileChildren) {
		this.includeFileChildren = includeFileChildren;
	}

	public void setParentFieldId(String parentFieldId) {
		this.parentFieldId = parentFieldId;
	}
	
	public boolean isParentFieldRequired() {
		return parentFieldRequired;
	}

	public void setParentFieldRequired(boolean parentFieldRequired) {
		this.parentFieldRequired = parentFieldRequired;
	}
	
	public String getSubmitterEmailFieldId() {
		return submitterEmailFieldId;
	}

	public void setSubmitterEmailFieldId(String submitterEmailFieldId) {
		this.submitterEmailFieldId = submitterEmailFieldId;
	}

	public String getTriageTeamFieldId() {
		return triageTeamFieldId;
	}

	public void setTriageTeamFieldId(String triageTeamFieldId) {
		this.triageTeamFieldId = triageTeamFieldId;
	}
	
	public String getTriageTeamDisplayType() {
		return triageTeamDisplayType;
	}

	public void setTriageTeamDisplayType(String triageTeamDisplayType) {
		this.triageTeamDisplayType = triageTeamDisplayType;
	}

	public String getPopulateTriageTeamFieldId() {
		return populateTriageTeamFieldId;
	}

	public void setPopulateTriageTeamFieldId(String populateTriageTeamFieldId) {
		this.populateTriageTeamFieldId = populateTriageTeamFieldId;
	}

	public String getPopulateTriageTeamDisplayType() {
		return populateTriageTeamDisplayType;
	}

	public void setPopulateTriageTeamDisplayType(String populateTriageTeamDisplayType) {
		this.populateTriageTeamDisplayType = populateTriageTeamDisplayType;
	}

	/**
	 * Returns the live map, not a copy, or null if the service has not yet loaded a configuration.
	 */
	public Map<String, ObjectTypeConfigExtended> getObjectTypesConfigExtended() {
		return objectTypesConfigExtended;
	}
	
	public void setObjectTypesConfigExtended(Map<String, ObjectTypeConfigExtended> objectTypesConfigExtended) {
		this.objectTypesConfigExtended = objectTypesConfigExtended;
	}

	public Map<String, Long> getUserDataProvidedFields() {
		return userDataProvidedFields;
	}

	public void setUserDataProvidedFields(Map<String, Long> userDataProvidedFields) {
		this.userDataProvidedFields = userDataProvidedFields;
	}

	public String getOnCreatePutUrlRoot() {
		return onCreatePutUrlRoot;
	}

	public void setOnCreatePutUrlRoot(String onCreatePutUrlRoot) {
		this.onCreatePutUrlRoot = onCreatePutUrlRoot;
	}

	public String getProxyString() {
		return proxyString;
	}

	public void setProxyString(String proxyString) {
		this.proxyString = proxyString;
	}

	public String getLogoRelativePath() {
		return logoRelativePath;
	}

	public void setLogoRelativePath(String logoRelativePath) {
		this.logoRelativePath = logoRelativePath;
	}

	public String getLogoAltTextKey() {
		return logoAltTextKey;
	}

	public void setLogoAltTextKey(String logoAltTextKey) {
		this.logoAltTextKey = logoAltTextKey;
	}

	public String getHelpTextKey() {
		return helpTextKey;
	}

	public void setHelpTextKey(String helpTextKey) {
		this.helpTextKey = helpTextKey;
	}

	public String getHelpDialogTitleKey() {
		return helpDialogTitleKey;
	}

	public void setHelpDialogTitleKey(String helpDialogTitleKey) {
		this.helpDialogTitleKey = helpDialogTitleKey;
	}

	public Set<String> getLocales() {
		return locales;
	}

	public void setLocales(Set<String> locales) {
		this.locales = locales;
	}

	public String getLocaleFieldLabelKey() {
		return localeFieldLabelKey;
	}

	public void setLocaleFieldLabelKey(String localeFieldLabelKey) {
		this.localeFieldLabelKey = localeFieldLabelKey;
	}

	public Map<Long, List<Long>> getDateValidations() {
		return dateValidations;
	}

	/**
	 * Stores the given map as it is, so the caller and this object share one map.
	 */
	public void setDateValidations(Map<Long, List<Long>> dateValidations) {
		this.dateValidations = dateValidations;
	}

}
