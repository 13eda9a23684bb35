package com.ibm.openpages.api.tag;

import com.ibm.openpages.api.metadata.Id;

import java.util.Date;

/**
 * <p>
 * This interface is the base interface for Tag.
 * 
 */
public interface ITag {
	
    /**
     * Public String constants are inlined at compile time into the classes that use them, so
     * changing a value here also requires rebuilding those callers. These hold the attribute names
     * for a tag's name, description and enabled flag.
     */
    public static final String ATTR_NAME                   = "name";
    public static final String ATTR_DESCRIPTION            = "description";
    public static final String ATTR_IS_ENABLED             = "isEnabled";
	
	/**
	 * Gets id.
	 * 
	 * @return id.
	 */
	Id getTagId();

	/**
	 * Return isEnable property.
	 * 
	 * @return isEnable.
	 */
	Boolean isEnabled();

	/**
	 * Set isEnable property.
	 * 
	 * @param isEnabled.
	 */
	void setIsEnabled(Boolean isEnabled);

	/**
	 * Gets name.
	 * 
	 * @return name.
	 */
	String getName();

	/**
	 * Set name.
	 * 
	 * @param name name.
	 */
	void setName(String name);

	/**
	 * Return description.
	 * 
	 * @return description.
	 */
	String getDescription();

	/**
	 * Set description.
	 * 
	 * @param description description.
	 */
	void setDescription(String description);
	
	/**
	 * Gets tag color.
	 * Tag color is stored in the attribute LongMessage.
	 * 
	 * @return tag color.
	 */
	String getColor();

	/**
	 * Set tag color.
	 * Tag color is stored in the attribute LongMessage.
	 * 
	 * @param color tag color.
	 */
	void setColor(String color);
	
	/**
	 * Returns the date the tag was modified.
	 * @return modifiedDate.
	 */
	Date getModifiedDate();

	/**
	 * Returns the user modified the tag.
	 * @return modifiedBy.
	 */
	String getModifiedBy();
	
	/**
	 * Returns the date the tag was created.
	 * @return createdDate.
	 */
	Date getCreatedDate();

	/**
	 * Returns the user created the tag.
	 * @return createdBy.
	 */
	String getCreatedBy();

}
