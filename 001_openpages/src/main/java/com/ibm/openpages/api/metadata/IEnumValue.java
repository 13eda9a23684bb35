package com.ibm.openpages.api.metadata;

import java.util.Locale;
import java.util.Map;

/**
 * The <code>IEnumValue</code> represents any field of enumerated type. The
 * enumerated field can either be of type single-value or multi-value (multi-select).
 */

public interface IEnumValue {

	/**
	 * Returns the internal ID. It is an identification value for an {@link IEnumValue}
	 * that is used internally. The purpose is to tie the given values to any elements
	 * associated with them, such as dependent fields.
	 */
    Id getId();

    /**
     * Returns the name/label of the parent of this <code>IEnumValue</code>.
     *
     * @return the name/label of the parent of this <code>IEnumValue</code>, otherwise
     * <code>null</code> if there is no parent
     */
    String getParentName();

    /**
     * Returns the internal ID of the parent of this <code>IEnumValue</code>.
     *
     * @return the internal ID of the parent of this <code>IEnumValue</code>, otherwise
     * <code>null</code> if there is no parent
     */
    Id getParentId();

    /**
     * Returns the name/label of the <code>IEnumValue</code>.
     * It is the name that can be displayed to a user.
     */
    String getName();

    /**
     * Returns the display name/label in the user selected locale of this
     * <code>IEnumValue</code>
     */
    String getLocalizedLabel();

    /**
     * Returns the description of this <code>IEnumValue</code>. For example, the description
     * explains the goal of this <code>IEnumValue</code>.
     */
    String getDescription();

	/**
	 * Returns all localized labels of this <code>IEnumValue</code> by locale.
	 * @return
	 */
	public Map<Locale, String> getLocalizedLabels();

    /**
     * Returns the ordering position of this <code>IEnumValue</code>.
     *
     * @return the ordering position of this <code>IEnumValue</code>.
     */
	int getIndex();

    /**
     * Determines if this enumeration value is currently hidden. 
     * 
     * @return <code>true</code> is this is enumeration value is hidden; <code>false</code> otherwise
     */
    boolean isHidden();

}
