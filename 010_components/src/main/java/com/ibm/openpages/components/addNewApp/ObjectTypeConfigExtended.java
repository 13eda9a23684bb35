/*
 * Per-object-type run-time values kept beside ObjectTypeConfig: a profile view, a calculated view
 * name, intro key and text, the type's id, name, singular and plural labels, and its own required
 * and present flags. AddNewAppConfigService creates one of these with default values for each
 * configured type, and the setters fill in the rest.
 */
package com.ibm.openpages.components.addNewApp;

import com.openpages.sdk.admin.objectprofile.IProfileView;

import java.io.Serializable;

/**
 * Caching of View and View dependencies
 */
public class ObjectTypeConfigExtended implements Serializable {

	private static final long serialVersionUID = -6364264334382413103L;
	
	private String introKey;
	private String introText;
	
	private String calculatedViewName;
	
	/**
	 * Null until setView stores a profile view; the getter returns that same instance.
	 */
	private IProfileView view = null;
	
	private long objectTypeId  = -1;// -1 marks an unset id
	private String objectTypeName;
	private String objectLabelSingular;
	private String objectLabelPlural;
	/**
	 * Plain boolean fields start false, so a new entry reports required as false until setRequired
	 * is called.
	 */
	private boolean required;
	/**
	 * Unlike ObjectTypeConfig, where present defaults to true, a fresh entry here reports present
	 * as false until setPresent(true) is called.
	 */
	private boolean present;

	public IProfileView getView() {
		return view;
	}

	public void setView(IProfileView profileView) {
		this.view = profileView;
	}
	
	public String getIntroKey() {
		return introKey;
	}

	public void setIntroKey(String introKey) {
		this.introKey = introKey;
	}

	public String getIntroText() {
		return introText;
	}

	public void setIntroText(String introText) {
		this.introText = introText;
	}

	public String getCalculatedViewName() {
		return calculatedViewName;
	}

	public void setCalculatedViewName(String cachedViewName) {
		this.calculatedViewName = cachedViewName;
	}

	public long getObjectTypeId() {
		return objectTypeId;
	}
	
	public void setObjectTypeId(long id) {
		this.objectTypeId = id;
	}

	public String getObjectTypeName() {
		return objectTypeName;
	}

	public void setObjectTypeName(String objectTypeName) {
		this.objectTypeName = objectTypeName;
	}

	public String getObjectLabelSingular() {
		return objectLabelSingular;
	}

	public void setObjectLabelSingular(String objectLabelSingular) {
		this.objectLabelSingular = objectLabelSingular;
	}

	public String getObjectLabelPlural() {
		return objectLabelPlural;
	}

	public void setObjectLabelPlural(String objectLabelPlural) {
		this.objectLabelPlural = objectLabelPlural;
	}

	public boolean isRequired() {
		return required;
	}
	
	public void setRequired(boolean required) {
		this.required = required;
	}
	
	public boolean isPresent() {
		return present;
	}

	public void setPresent(boolean present) {
		this.present = present;
	}

}
