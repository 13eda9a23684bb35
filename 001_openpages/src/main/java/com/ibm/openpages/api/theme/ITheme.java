package com.ibm.openpages.api.theme;

import com.ibm.openpages.api.metadata.Id;

import java.util.Date;
import java.util.Map;

/**
 * Flags are Boolean, so they may be null, and unboxing a null, as in if (theme.isDefault()),
 * throws NullPointerException. getBaseThemeName returns null when no base theme exists. When the
 * theme is loaded in the UI, colors missing from getColors are filled in from the base theme.
 */
public interface ITheme {

    /**
     * Gets id.
     * 
     * @return id.
     */
	Id getThemeId();

	/**
	 * Return isDefault property.
	 * @return isDefault.
	 */
	Boolean isDefault();

	/**
	 * Set if the theme is default theme or not.
	 * @param isDefault default flag.
	 */
	void setIsDefault(Boolean isDefault);

	/**
	 * Return isEnable property.
	 * @return isEnable.
	 */
	Boolean isEnabled();

	/**
	 * Set isEnable property.
	 * @param isEnabled.
	 */
	void setIsEnabled(Boolean isEnabled);

	/**
	 * Gets name.
	 * @return name.
	 */
	String getName();

	/**
	 * Set name.
	 * @param name theme name.
	 */
	void setName(String name);

	/**
	 * Gets description.
	 * @return description.
	 */
	String getDescription();

	/**
	 * Set description.
	 * @param description theme description.
	 */
	void setDescription(String description);

	/**
	 * Return true if the theme is system theme or false otherwise.
	 * @return system theme flag.
	 */
	Boolean isSuppliedByVendor();

	/**
	 * Gets the date the theme was last modified.
	 * @return lastModifiedDate.
	 */
	Date getModifiedDate();

	/**
	 * Gets the user that last modified the theme.
	 * @return lastModifiedBy.
	 */
	String getModifiedBy();

	/**
	 * Gets the date the theme was created.
	 * @return createdDate.
	 */
	Date getCreatedDate();

	/**
	 * Gets the user that created the theme.
	 * @return createdBy.
	 */
	String getCreatedBy();
	
	/**
	 * Gets the name of the base theme used when opening the theme editor UI.
	 * 
	 * <p>When this theme is loaded in the UI, the name of this base theme is resolved 
	 * at run time, and set to the resulting object in UI. All colors in UI theme that are 
	 * not defined in this theme will be added to it from the base theme resolved at run time.
	 * 
	 * <p>A base theme can be any system theme on the server.
	 * 
	 * @return the name of the base theme, or <code>null</code> if no base theme exists. 
	 */
	String getBaseThemeName();

	/**
	 * Sets the name of the base theme to be used when opening the theme editor UI.
	 * 
	 * <p>When this theme is loaded in the UI, the name of this base theme is resolved 
	 * at run time, and set to the resulting object in UI. All colors in UI theme that are 
	 * not defined in this theme will be added to it from the base theme resolved at run time.
	 * 
	 * <p>A base theme can be any system theme on the server.
	 * 
	 * @param baseThemeName the name of the base theme.
	 */
	void setBaseThemeName(String baseThemeName);
	
	/**
	 * Gets theme colors array.
	 * @return theme colors.
	 */
	Map<String, Object> getColors();
	
	/**
	 * Sets theme color array.
	 * @param colors theme colors.
	 */
	void setColors(Map<String, Object> colors);

}
