/*
 * Holds a field's id, name, localized label and localized guidance, filled through setters as
 * DataAccess parses the server's response. Only the getters for those four values return data.
 * Each other IFieldDefinition method throws UnsupportedOperationException, so code given one of
 * these definitions can rely only on those four values. Equality is not overridden, so two
 * instances with the same id are still different objects to equals.
 */
package com.ibm.openpages.api.service.remote.metadata;

import com.ibm.openpages.api.metadata.DataType;
import com.ibm.openpages.api.metadata.IDisplayTypeAttributes;
import com.ibm.openpages.api.metadata.IEnumValue;
import com.ibm.openpages.api.metadata.IFieldDefinition;
import com.ibm.openpages.api.metadata.IFieldDependency;
import com.ibm.openpages.api.metadata.Id;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Portable implementation of IFieldDefinition.
 * @see com.ibm.openpages.api.metadata.IFieldDefinition
 *
 */
public class FieldDefinitionImpl implements IFieldDefinition {
	/**
	 * Read by TypeDefinitionBase.addField and by DataAccess to key their name maps at insertion
	 * time; changing it afterwards does not move existing map entries.
	 */
	private String name;
	private String localizedLabel;
	private String localizedGuidance;
	/**
	 * DataAccess keys its id map by id.toString(), so the Id must be set before the field is
	 * registered, as DataAccess does right after construction.
	 */
	private Id id;
	
	/**
     * {@inheritDoc}
	 * @see com.ibm.openpages.api.metadata.IFieldDefinition#getId()
	 */
	@Override
	public Id getId() {
		// Null until setId is called.
		return id;
	}

	public void setId(Id id) {
		this.id = id;
	}

	/**
     * {@inheritDoc}
	 * @see com.ibm.openpages.api.metadata.IFieldDefinition#getName()
	 */
	@Override
	public String getName() {
		return name;
	}

	/**
	 * Setters do no checking; a null from the parsed response is stored as given.
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
     * {@inheritDoc}
	 * @see com.ibm.openpages.api.metadata.IFieldDefinition#getLocalizedLabel()
	 */
	@Override
	public String getLocalizedLabel() {
		return localizedLabel;
	}

	public void setLocalizedLabel(String localizedLabel) {
		this.localizedLabel = localizedLabel;
	}

	/**
     * {@inheritDoc}
	 * @see com.ibm.openpages.api.metadata.IFieldDefinition#getLocalizedLabels()
	 */
	@Override
	public Map<Locale, String> getLocalizedLabels() {
		 // Only the single label set by DataAccess is kept; no per-locale map is stored, so this
		 // throws instead of returning one.
		 throw new UnsupportedOperationException("Not implemented yet"); 
	}

	/**
     * {@inheritDoc}
	 * @see com.ibm.openpages.api.metadata.IFieldDefinition#getLocalizedGuidance()
	 */
	@Override
	public String getLocalizedGuidance() {
		return localizedGuidance;
	}

	public void setLocalizedGuidance(String localizedGuidance) {
		this.localizedGuidance = localizedGuidance;
	}

	/**
     * {@inheritDoc}
	 * @see com.ibm.openpages.api.metadata.IFieldDefinition#getLocalizedGuidances()
	 */
	@Override
	public Map<Locale, String> getLocalizedGuidances() {
		 // As with labels, one guidance string is stored, and the per-locale form throws.
		 throw new UnsupportedOperationException("Not implemented yet"); 
	}

	/**
     * {@inheritDoc}
	 * @see com.ibm.openpages.api.metadata.IFieldDefinition#getDataType()
	 */
	@Override
	public DataType getDataType() {
		 // The data type is not read from the response, so this throws; code that branches on a
		 // field's type cannot use these definitions.
		 throw new UnsupportedOperationException("Not implemented yet"); 
	}

	/**
     * {@inheritDoc}
	 * @see com.ibm.openpages.api.metadata.IFieldDefinition#isRequired()
	 */
	@Override
	public boolean isRequired() {
		 // Throws rather than returning false, so callers cannot treat the answer as "not
		 // required".
		 throw new UnsupportedOperationException("Not implemented yet"); 
	}

	/**
     * {@inheritDoc}
	 * @see com.ibm.openpages.api.metadata.IFieldDefinition#getDescription()
	 */
	@Override
	public String getDescription() {
		 // No description is parsed for fields, unlike types, whose getDescription returns the
		 // stored text.
		 throw new UnsupportedOperationException("Not implemented yet"); 
	}

	/**
     * {@inheritDoc}
	 * @see com.ibm.openpages.api.metadata.IFieldDefinition#getMaxValue()
	 */
	@Override
	public Object getMaxValue() {
		 // The value bounds and the default value throw as well; none of them is held by this
		 // class.
		 throw new UnsupportedOperationException("Not implemented yet"); 
	}

	/**
     * {@inheritDoc}
	 * @see com.ibm.openpages.api.metadata.IFieldDefinition#getMinValue()
	 */
	@Override
	public Object getMinValue() {
		 throw new UnsupportedOperationException("Not implemented yet"); 
	}

	/**
     * {@inheritDoc}
	 * @see com.ibm.openpages.api.metadata.IFieldDefinition#getDefaultValue()
	 */
	@Override
	public Object getDefaultValue() {
		 throw new UnsupportedOperationException("Not implemented yet"); 
	}

	/**
     * {@inheritDoc}
	 * @see com.ibm.openpages.api.metadata.IFieldDefinition#getEnumValues()
	 */
	@Override
	public List<IEnumValue> getEnumValues() {
		 // Enum values are not loaded, so this list and every enum lookup below throw, whatever
		 // name, case flag or id is passed.
		 throw new UnsupportedOperationException("Not implemented yet"); 
	}

	/**
     * {@inheritDoc}
	 * @see com.ibm.openpages.api.metadata.IFieldDefinition#getEnumValue(java.lang.String)
	 */
	@Override
	public IEnumValue getEnumValue(String systemName) {
		 throw new UnsupportedOperationException("Not implemented yet"); 
	}

	/**
     * {@inheritDoc}
	 * @see com.ibm.openpages.api.metadata.IFieldDefinition#getEnumValue(java.lang.String, boolean)
	 */
	@Override
	public IEnumValue getEnumValue(String systemName, boolean caseSensitive) {
		 throw new UnsupportedOperationException("Not implemented yet"); 
	}

	/**
     * {@inheritDoc}
	 * @see com.ibm.openpages.api.metadata.IFieldDefinition#getEnumValueById(com.ibm.openpages.api.metadata.Id)
	 */
	@Override
	public IEnumValue getEnumValueById(Id enumValueId) {
		 throw new UnsupportedOperationException("Not implemented yet"); 
	}

	/**
     * {@inheritDoc}
	 * @see com.ibm.openpages.api.metadata.IFieldDefinition#getDescendantEnumValuesByParentName(java.lang.String)
	 */
	@Override
	public List<IEnumValue> getDescendantEnumValuesByParentName(
			String systemName) {
		 throw new UnsupportedOperationException("Not implemented yet"); 
	}

	/**
     * {@inheritDoc}
	 * @see com.ibm.openpages.api.metadata.IFieldDefinition#getDescendantEnumValuesByParentId(com.ibm.openpages.api.metadata.Id)
	 */
	@Override
	public List<IEnumValue> getDescendantEnumValuesByParentId(Id enumValueId) {
		 throw new UnsupportedOperationException("Not implemented yet"); 
	}

	/**
     * {@inheritDoc}
	 * @see com.ibm.openpages.api.metadata.IFieldDefinition#getDependencies()
	 */
	@Override
	public List<IFieldDependency> getDependencies() {
		 // Dependency and controller information throw too, as do the computed, read-only and
		 // encrypted flags that follow.
		 throw new UnsupportedOperationException("Not implemented yet"); 
	}

	/**
     * {@inheritDoc}
	 * @see com.ibm.openpages.api.metadata.IFieldDefinition#isController()
	 */
	@Override
	public boolean isController() {
		 throw new UnsupportedOperationException("Not implemented yet"); 
	}

	/**
     * {@inheritDoc}
	 * @see com.ibm.openpages.api.metadata.IFieldDefinition#isComputed()
	 */
	@Override
	public boolean isComputed() {
		 throw new UnsupportedOperationException("Not implemented yet"); 
	}

	/**
     * {@inheritDoc}
	 * @see com.ibm.openpages.api.metadata.IFieldDefinition#isReadOnly()
	 */
	@Override
	public boolean isReadOnly() {
		 throw new UnsupportedOperationException("Not implemented yet"); 
	}

	/**
     * {@inheritDoc}
	 * @see com.ibm.openpages.api.metadata.IFieldDefinition#isEncrypted()
	 */
	@Override
	public boolean isEncrypted() {
		 throw new UnsupportedOperationException("Not implemented yet"); 
	}

	/**
     * {@inheritDoc}
	 * @see com.ibm.openpages.api.metadata.IFieldDefinition#getDisplayTypeAttributes()
	 */
	@Override
	public IDisplayTypeAttributes getDisplayTypeAttributes() {
		 // Display attributes are not kept, so this throws.
		 throw new UnsupportedOperationException("Not implemented yet"); 
	}

	/**
     * {@inheritDoc}
	 * @see com.ibm.openpages.api.metadata.IFieldDefinition#getIsHierarchical()
	 */
	@Override
	public boolean getIsHierarchical() {
		 // The hierarchy flag throws like the other boolean queries here.
		 throw new UnsupportedOperationException("Not implemented yet"); 
	}

}
