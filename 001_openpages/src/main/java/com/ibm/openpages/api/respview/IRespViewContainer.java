package com.ibm.openpages.api.respview;

import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.security.IUser;

import java.util.Date;

/**
 * Interface that defines the REST-based view definition for a specific container type (Creation View, Grid View, etc).
 */
public interface IRespViewContainer {

	/** Attribute key for ID (can be a UUID or display ID) **/
	public static final String ATTR_ID = "id";
	/** Attribute key for Name **/
	public static final String ATTR_NAME = "name";
	/** Attribute key for Default (true/false) **/
    public static final String ATTR_DEFAULT = "default";
	/** Attribute key for Enabled (true/false) **/
	public static final String ATTR_ENABLED = "enabled";
	/** Attribute key for Supplied By Vendor (true/false) **/
	public static final String ATTR_SUPPLIED_BY_VENDOR = "suppliedByVendor";
	/** Attribute key for RespViewType **/
	public static final String ATTR_TYPE = "type";
	/** Attribute key for Description **/
	public static final String ATTR_DESCRIPTION = "description";
	/** Attribute key for if the RespView has an published version **/
    public static final String ATTR_HAS_PUBLISHED = "hasPublished";
	/** Attribute key for if the RespView has a draft version **/
    public static final String ATTR_HAS_DRAFT = "hasDraft";

	/** @return Unique Id for this entity */
	public Id getId();

	/** @return Returns the name for this respview.*/
	public String getName();

    /** @return Returns the type for this respview.*/
    public RespViewType getRespViewType();

    /** @return Returns the description of this respview. */
    public String getDescription();

    /** @param description Set the description for this respview. */
    public void setDescription(String description);

    /** @return Returns true if this is the default for ALL users. */
	public boolean isDefault();

	/** @param isDefault Set the default for this respview. */
	public void setDefault(boolean isDefault);

	/** @return  Returns enabled status. */
	public boolean isEnabled();

	/** @param isEnabled Set the enabled status for this respview. */
	public void setEnabled(boolean isEnabled);

	/** @return true if this Respview is supplied by the vendor, false otherwise.*/
	public boolean isSuppliedByVendor();

	/** @param isSuppliedByVendor Set the suppliedByVendor status for this respview. */
	public void setSuppliedByVendor(boolean isSuppliedByVendor);

	/**@return {@link Date} in GMT indicating when the RespView was modified by an administrator.*/
	public Date getModifiedDate();

	/**@return {@link IUser} who last modified this RespView.*/
	public IUser getLastModifiedBy();

	/**@return <code>true</code> if this RespView object has a current draft. */
	public boolean hasDraft();

	/**@return <code>true</code> if this RespView object has a published version. */
	public boolean hasPublishedVersion();
}
