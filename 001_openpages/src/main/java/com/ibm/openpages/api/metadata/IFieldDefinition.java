package com.ibm.openpages.api.metadata;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The <code>IFieldDefinition</code> represents a field of an
 * {@link ITypeDefinition}.
 */
public interface IFieldDefinition {

    /**
     * retrieves the internal ID of this field
     * @return
     */
	Id getId();
	/**
	 * Returns the name of the <code>IFieldDefinition</code>.
	 *
	 * @return the name of the <code>IFieldDefinition</code>
	 */
	String getName();

	/**
	 * Returns the display name of the <code>IFieldDefinition</code>.
	 *
	 * @return the name of the <code>IFieldDefinition</code>
	 */
	String getLocalizedLabel();
	
	/**
	 * Returns a <code>Map<Locale, String></code> containing all of the labels for the
	 * associated field.
	 *
	 * @return
	 */
	Map<Locale, String> getLocalizedLabels();

	/**
	 * Returns the display guidance in the user selected locale of this field.
	 * @return
	 */
	String getLocalizedGuidance();

	/**
	 * Returns a <code>Map<Locale, String></code> containing all of the guidance for the
	 * associated field.
	 * @return
	 */
	Map<Locale, String> getLocalizedGuidances();
	/**
	 * Returns the field type of this field.
	 *
	 * @return the field type of this field
	 */
	DataType getDataType();

	/**
	 * Returns a boolean that is <code>true</code> when the field is defined as required; otherwise,
	 * if the field is not required, <code>false</code>.
	 *
	 * @return  <code>true</code> when the field is defined as required; otherwise,
	 * if the field is not required, <code>false</code>
	 */
	boolean isRequired();

	/**
	 * Returns the description of this field. For example, the description explains the goal
	 * of this field.
	 *
	 * @return the description of this field
	 */
	String getDescription();

	/**
	 * Returns the maximum value for this <code>IFieldDefinition</code>.
	 *
	 * @return the maximum value for this <code>IFieldDefinition</code>; otherwise, <code>null</code> when there are
	 * no restrictions
	 */
	Object getMaxValue();

	/**
	 * Returns the minimum value for this <code>IFieldDefinition</code>.
	 *
	 * @return the minimum value for this <code>IFieldDefinition</code>; otherwise, <code>null</code> when there are
	 * no restrictions
	 */
	Object getMinValue();

	/**
	 * Returns the default value for this <code>IFieldDefinition</code>.
	 *
	 * @return the default value for this <code>IFieldDefinition</code>; otherwise, <code>null</code> when there are
	 * no restrictions
	 */
	Object getDefaultValue();
	/**
	 * Returns a list of enumerated values that belong to this <code>IFieldDefinition</code>.
	 * For example, low, medium, high. This is only applicable to fields of
	 * enumerated type.
	 *
	 * @return is list of enumerated values that belong to the <code>IFieldDefinition</code>
	 */
	List<IEnumValue> getEnumValues();

	/**
	 * Returns an <code>IEnumValue</code> by the given <code>IEnumValue</code> name.
	 *
	 * @param enumName the <code>IEnumValue</code> name.
	 * @return A <code>IEnumValue</code> by the given <code>IEnumValue</code> name if exist; otherwise return <code>null</code>.
	 */
	IEnumValue getEnumValue(String enumName) ;

	/**
	 * Returns an <code>IEnumValue</code> by the given <code>IEnumValue</code> label.
	 * The name is a value of the enumerated field, The label is generally similar to the name. For example,
	 * for an enum field with the data fields, "High", "Medium", or "Low", the label is
	 * "Wealthy", "Poor", or "AverageMiddleClass" then setting the value to "Low" would display
	 * "AverageMiddleClass" in the UI.
	 *
	 * @param enumLabel the enumerated field label
	 * @param isTranslated indicate whether the enumLable is translated. Using true for this parameter can improve the performance
	 * @return the matching <code>IEnumValue</code> if it exists; otherwise, <code>null</code>
	 */
	IEnumValue getEnumValue(String enumLabel, boolean isTranslated);

	/**
	 * Returns an <code>IEnumValue</code> by the given <code>IEnumValue</code> id.
	 *
	 * @param enumId The <code>IEnumValue</code> internal id.
	 * @return A <code>IEnumValue</code> by the given <code>IEnumValue</code> id if exist; otherwise return <code>null</code>
	 */
	IEnumValue getEnumValueById(Id enumId);

	/**
	 *
	 * Finds and returns a list of valid <code>IEnumValue</code> objects related to the parent
	 * <code>IEnumValue</code> object whose value matches the value specified by the argument
	 * <code>enumValueParentName</code>.
	 *
	 * @param enumValueParentName a string that specifies the name of the parent <code>IEnumValue</code>
	 *				object
	 * @return a list of <code>IEnumValue</code> objects that contains any and all of the descendant 
	 *				<code>IEnumValue</code> objects. This list will not include
	 *          hidden enumeration values
	 */
	List<IEnumValue> getDescendantEnumValuesByParentName(String enumValueParentName);

	/**
	 *
	 * Finds and returns a list of descendant <code>IEnumValue</code> objects related to the parent
	 * <code>IEnumValue</code> object whose internal ID matches the value specified by the argument
	 * <code>enumValueParentId</code>.
	 *
	 * @param enumValueParentId		the internal ID of the parent <code>IEnumValue</code>
	 *				object
	 * @return a list of <code>IEnumValue</code> objects that contains any and all of the descendant
	 *				<code>IEnumValue</code> objects. This list will not include
	 *          hidden enumeration values
	 */
	List<IEnumValue> getDescendantEnumValuesByParentId(Id enumValueParentId);
	/**
     * retrieves the list of configured dependencies;
     * dependencies are based on field values and can control
     * display or allowed choices of a field
	 * @return
	 */
	List<IFieldDependency> getDependencies();

	/**
	 * Returns a boolean that is <code>true</code> when the field is a controller field. Otherwise if the field is
	 * not a controller field, <code>false</code>
	 *
	 * @return  <code>true</code> when the field is a controller field; otherwise,
	 * if the field is not a controller field, <code>false</code>
	 */
	boolean isController();

	/**
	 * An indicator to determine if the field is computed
	 * @return boolean
	 */
	boolean isComputed();
	/**
	 * An indicator to determine if the field is read only
	 * @return boolean
	 */
	boolean isReadOnly();

	/**
	 * An indicator to determine if the field is encrypted
	 * @return boolean
	 */
	boolean isEncrypted();
	
    /**
     * Returns an instance of <code>IDisplayTypeAttributes</code> representing additional
     * attributes for this field. These might include the need to display enumerated field 
     * values using a particular color based on the enumerated value.
	 *
	 * @return  an instance of <code>IDisplayTypeAttributes</code> representing additional
	 * attributes for this field
     */
	IDisplayTypeAttributes getDisplayTypeAttributes();

    /**
	 * Returns a boolean that if <code>true</code>, signifies that the enum values field is hierarchical.
	 *
	 * @return a boolean that if <code>true</code>, signifies that the enum values field is hierarchical.
     */
    boolean getIsHierarchical();

}
