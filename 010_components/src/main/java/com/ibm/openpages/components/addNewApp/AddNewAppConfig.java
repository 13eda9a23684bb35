/*
 * Holds the admin-editable settings of the add-new-app component as a Config subclass. It keeps a
 * default parent path, the names of the parent, submitter email, triage team and
 * populate-triage-team fields, a default triage team, a flag for showing resource ids of created
 * objects, per-object-type settings keyed by string, and a list of date validation items. Nearly
 * every accessor reads or writes its field directly. AddNewAppConfigService casts getConfig() to
 * this class and walks the keys of the object type map to build matching extended entries.
 */
package com.ibm.openpages.components.addNewApp;

import com.openpages.sdk.admin.configuration.Config;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddNewAppConfig extends Config implements Serializable {

	private static final long serialVersionUID = 3978071593530210722L;

	private String defaultParentPath;
	private String parentFieldName;
	private String submitterEmailFieldName;
	private String defaultTriageTeam;
	private String triageTeamFieldName;
	private String populateTriageTeamFieldName;
	/**
	 * False by default, so resource ids of created objects are not displayed unless the setter
	 * turns this on.
	 */
	private boolean displayResourceIdOfCreatedObjects = false;
	/**
	 * Left null at construction; getObjectTypesConfig creates it on first read.
	 */
	private Map<String, ObjectTypeConfig> objectTypesConfig;
	/**
	 * Starts as an empty list so the getter returns an empty list rather than null, unless
	 * setDateValidationList is given null.
	 */
	private List<DateValidationListItem> dateValidationList = new ArrayList<DateValidationListItem>();

	/**
	 * Creates and stores an empty HashMap whenever the field is null, including after
	 * setObjectTypesConfig(null), so callers can iterate keySet() without a null check and entries
	 * they put into the returned map stay in this config.
	 */
	public Map<String, ObjectTypeConfig> getObjectTypesConfig() {
		if (objectTypesConfig == null) {
			objectTypesConfig = new HashMap<String, ObjectTypeConfig>();
		}
		return objectTypesConfig;
	}
	
	/**
	 * Keeps the caller's map reference as it is, so later changes the caller makes to that map
	 * show through this config.
	 */
	public void setObjectTypesConfig(Map<String, ObjectTypeConfig> objectTypesConfig) {
		this.objectTypesConfig = objectTypesConfig;
	}

	public String getParentFieldName() {
		return parentFieldName;
	}

	public void setParentFieldName(String parentFieldName) {
		this.parentFieldName = parentFieldName;
	}

	public String getDefaultParentPath() {
		return defaultParentPath;
	}

	public void setDefaultParentPath(String defaultParent) {
		this.defaultParentPath = defaultParent;
	}
	
	public String getSubmitterEmailFieldName() {
		return submitterEmailFieldName;
	}

	public void setSubmitterEmailFieldName(String submitterEmailFieldName) {
		this.submitterEmailFieldName = submitterEmailFieldName;
	}

	public String getDefaultTriageTeam() {
		return defaultTriageTeam;
	}

	public void setDefaultTriageTeam(String defaultTriageTeam) {
		this.defaultTriageTeam = defaultTriageTeam;
	}

	public String getTriageTeamFieldName() {
		return triageTeamFieldName;
	}

	public void setTriageTeamFieldName(String triageTeamFieldName) {
		this.triageTeamFieldName = triageTeamFieldName;
	}

	public String getPopulateTriageTeamFieldName() {
		return populateTriageTeamFieldName;
	}

	public void setPopulateTriageTeamFieldName(String populateTriageTeamFieldName) {
		this.populateTriageTeamFieldName = populateTriageTeamFieldName;
	}

	public List<DateValidationListItem> getDateValidationList() {
		return dateValidationList;
	}
	
	public void setDateValidationList(List<DateValidationListItem> dateValidationList) {
		this.dateValidationList = dateValidationList;
	}

	public boolean isDisplayResourceIdOfCreatedObjects() {
		return displayResourceIdOfCreatedObjects;
	}

	public void setDisplayResourceIdOfCreatedObjects(boolean displayResourceIdOfCreatedObjects) {
		this.displayResourceIdOfCreatedObjects = displayResourceIdOfCreatedObjects;
	}

}
