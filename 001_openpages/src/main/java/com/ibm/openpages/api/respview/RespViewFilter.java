package com.ibm.openpages.api.respview;

import com.ibm.openpages.api.metadata.Id;

import java.io.Serializable;

/** This class defines a filter for each RespView definition.*/
public class RespViewFilter implements Serializable{

	/**
	 * Keep this value while the serialized form stays compatible; changing it makes previously
	 * serialized instances fail with InvalidClassException.
	 */
	private static final long serialVersionUID = 705185452368694126L;
	
	/**
	 * Every field starts null; the implicit no-arg constructor sets none of them, and no setter
	 * validates its argument.
	 */
	private Id		   typeDefinitionId;
	private RespViewType viewType;
	private String 	   name;
	/**
	 * The flags are boxed and stay null until set, so null remains distinct from false. Callers
	 * must null-check before unboxing, or a NullPointerException follows.
	 */
	private Boolean    isDefault;
	private Boolean    isSuppliedByVendor; 
	private Boolean    isEnabled;
	/**
	 * Holds Published or Draft, or null until set.
	 */
	private RespViewState respViewState;
	
	/** Returns the type definition Id of object type for the RespView definition */
	public Id getTypeDefinitionId() {
		return typeDefinitionId;
	}
	
	/** 
	 * Sets the type definition Id of object type for the RespView definition 
	 * @param typeDefinitionId 
	 */
	public void setTypeDefinitionId(Id typeDefinitionId) {
		this.typeDefinitionId = typeDefinitionId;
	}
	
	/** Returns the view type of the view, task or creation*/
	public RespViewType getViewType(){
		return viewType;
	}
	
	/** 
	 * Sets the view type 
	 * @param viewType
	 */
	public void setViewType(RespViewType viewType) {
		this.viewType = viewType;
	}
	
	/** 
	 * Returns the name of the view, which can span on many different locales 
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Returns if the view is default (true) or not (false)
	 * @return the isDefault
	 */
	public Boolean getIsDefault() {
		return isDefault;
	}
	
	/**
	 * Sets if the view is default (true) or not (false)
	 * @param isDefault the isDefault to set
	 */
	public void setIsDefault(Boolean isDefault) {
		this.isDefault = isDefault;
	}
	
	/**
	 * Returns if the view is supplied by the vendor (true) or not (false)
	 * @return the isSuppliedByVendor
	 */
	public Boolean getIsSuppliedByVendor() {
		return isSuppliedByVendor;
	}
	
	/**
	 * Sets if the view is supplied by the vendor (true) or not (false)
	 * @param isSuppliedByVendor the isSuppliedByVendor to set
	 */
	public void setIsSuppliedByVendor(Boolean isSuppliedByVendor) {
		this.isSuppliedByVendor = isSuppliedByVendor;
	}
	
	/**
	 * Returns if the view is enabled or not (true/false)
	 * @return the isEnabled
	 */
	public Boolean getIsEnabled() {
		return isEnabled;
	}
	
	/**
	 * Sets the view enablement (true/false)
	 * @param isEnabled the isEnabled to set
	 */
	public void setIsEnabled(Boolean isEnabled) {
		this.isEnabled = isEnabled;
	}
	
	public RespViewState getRespViewState() {
		return respViewState;
	}

	public void setRespViewState(RespViewState respViewState) {
		this.respViewState = respViewState;
	}
	
}
