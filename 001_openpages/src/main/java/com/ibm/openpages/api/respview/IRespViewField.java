package com.ibm.openpages.api.respview;

import com.ibm.openpages.api.metadata.IDisplayTypeAttributes;
import com.ibm.openpages.api.metadata.IFieldDefinition;
import com.ibm.openpages.api.metadata.ITypeDefinition;
import com.ibm.openpages.api.metadata.Id;

import java.util.List;
import java.util.Map;

/**
 * Interface that defines the REST-based View for field definitions.
 */
public interface IRespViewField extends IRespViewGuidance {

	/**
	 * @return The {@link RespViewFieldType}, which tells you if the field
	 * is a relationship or not.
	 */
	public RespViewFieldType getFieldType();

	/**
	 * @return The {@link IFieldDefinition} for this field, or null for UI-only fields, such as children.
	 */
	public IFieldDefinition getFieldDefinition();

	/**
	 * @return Relationship name, null for regular fields.
	 */
	public String getRelationshipName();

	/**
	 * @return The type definition of the objects related to this view on the
	 * relationship, or null if this is not a relationship field.
	 */
	public ITypeDefinition getRelationTypeDefinition();

	/**
	 * @return The parent or object type definition of the card.
	 */
	public ITypeDefinition getParentRelationTypeDefinition();

	/**
	 * @return The filter Id, or null. If present the relationship data shown on the UI
	 * is filtered with this filter Id.
	 */
	public Id getRelationFilterId();

	/**
	 * @param filterId The filter Id
	 */
	public void setRelationFilterId(Id filterId);

	/**
	 * @return The relationship paths to a filter for relationship data displayed on the UI
	 */
	public List<String> getRelationshipPaths();

	/**
	 * @param relationshipPaths The relationship paths
	 */
	public void setRelationshipPaths(List<String> relationshipPaths);

	/**
	 * Sort Field for this relationship children.
	 * @return the field on which the sorting of children must be done.
	 */
	public IFieldDefinition getSortField();

	/**
	 * Set the sort field for this relationship children.
	 * @param sortField the field on which the sorting of children must be done.
	 */
	public void setSortField(IFieldDefinition sortField);

	/**
	 * Sort direction for this relationship children.
	 * @return {@link SortDirection} , Asc, Desc.
	 */
	public SortDirection getSortDirection();

	/**
	 * Set the sort direction for this relationship children.
	 * @param sortDirection {@link SortDirection} , Asc, Desc.
	 */
	public void setSortDirection(SortDirection sortDirection);

	/**
	 * @return The palettes to use (not used for regular fields)
	 */
	public String getPalette();

	/**
	 * @param palette The palettes to use (not used for regular fields)
	 */
	public void setPalette(String palette);

	/**
	 * @return The associated enumerated values and colors as a <code>Map</code> or <code>null</code>
	 * if not applicable.
	 */
	public Map<String, String> getEnumValueColors();

	/**
	 * @param enumValueColors The associated enumerated values and colors as a <code>Map</code> or <code>null</code>
	 * if not applicable.
	 */
	public void setEnumValueColors(Map<String, String> enumValueColors);

	/**
	 * Get the associated number range colors. Returns null or empty list if not applicable.
	 *
	 * @return The associated number range colors or <code>null</code> if not applicable.
	 */
	public List<IDisplayTypeAttributes.INumberRangeColor> getNumberRangeColors();

	/**
	 * Set the associated number range colors.
	 *
	 * @param numberRangeColors The associated number range colors (number ranges and colors for display)
	 */
	public void setNumberRangeColors(List<IDisplayTypeAttributes.INumberRangeColor> numberRangeColors);

	/**
	 * A convenience method for creating a range object for floating point (double) data
	 * @param lowerVal Lower bound of range, or <code>null</code> for unbounded.
	 * @param upperVal Upper bound of range, or <code>null</code> for unbounded.
	 * @param colorHex The hex color to use. Default color is used if the color is null.
	 * @return The new number range color.
	 */
	public IDisplayTypeAttributes.INumberRangeColor createNumberRangeColor(Double lowerVal, Double upperVal, String colorHex);

	/**
	 * A convenience method for creating a range object for integer data
	 * @param lowerVal Lower bound of range, or <code>null</code> for unbounded.
	 * @param upperVal Upper bound of range, or <code>null</code> for unbounded.
	 * @param colorHex The hex color to use. Default color is used if the color is null.
	 * @return The new number range color.
	 */
	public IDisplayTypeAttributes.INumberRangeColor createNumberRangeColor(Long lowerVal, Long upperVal, String colorHex);

	/**
	 * @return The associated field name label.
	 */
	public String getNameLabel();

	/**
	 * @return The name labels.
	 */
	public List<ILabel> getNameLabels();

	/**
	 * @param nameLabels The name labels.
	 */
	public void setNameLabels(List<ILabel> nameLabels);

	/**
	 * @return The field actions, or null.
	 */
	public List<IRespViewAction> getActions();

	/**
	 * @param actions The field actions
	 */
	public void setActions(List<IRespViewAction> actions);

	/**
	 * @return The function rules of this field
	 */
	public List<IRespViewFieldRule> getRules();

	/**
	 * @param rules the rules associated to the field
	 */
	public void setRules(List<IRespViewFieldRule> rules);

	/**
	 * A convenience method for setting the relationship definition for parents.
	 */
	public void setParentRelationTypeDefinition(ITypeDefinition parentDef);

	/**
	 * This item can be edited only while doing a bulk update on the RESPView.
	 */
	public Boolean isBulkUpdateOnly();
	/**
	 * The setter takes a primitive boolean while isBulkUpdateOnly returns a Boolean, so callers
	 * must null-check the getter before unboxing. Because of the setIs prefix, JavaBeans
	 * introspection does not pair this setter with isBulkUpdateOnly as a single property.
	 */
	public void setIsBulkUpdateOnly(boolean isBulkUpdateOnly);

	/**
	 * This item can be edited while the user is doing a bulk update on the RESPView.
	 * @return true if this will be included in the bulk update form.
	 */
	public Boolean isBulkUpdateEnabled();
	/**
	 * Same shape as setIsBulkUpdateOnly: the getter returns a Boolean that may be null, and the
	 * setIs prefix keeps the two methods from forming one bean property. Nothing in this interface
	 * ties the enabled flag to the only flag.
	 */
	public void setIsBulkUpdateEnabled(boolean isBulkUpdateEnabled);

	/**
	 * The list of MultiLabel object names and the associated ML
	 * models to use.
	 */
	public List<String> getMlModels();
	/**
	 * The parameter is named mlClassifications but pairs with getMlModels. Entries are plain
	 * strings, so any link between a MultiLabel object name and its model is carried inside each
	 * string.
	 */
	public void setMlModels(List<String> mlClassifications);
}
