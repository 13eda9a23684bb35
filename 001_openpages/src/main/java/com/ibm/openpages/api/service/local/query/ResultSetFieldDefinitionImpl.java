/*
 * Describes result-set columns that have no repository field metadata, namely aggregate function
 * columns and the lock flag, as field definitions. Two static factories build instances with fixed
 * ids: aggregates are integer typed and the lock column is boolean. The query result set stores
 * these in its per-query definition map next to real metadata fields. Every other property answers
 * with a constant: read-only, computed, not required, no enum values or limits, and the localized
 * label is just the name.
 */
package com.ibm.openpages.api.service.local.query;

import com.ibm.openpages.api.Check;
import com.ibm.openpages.api.metadata.DataType;
import com.ibm.openpages.api.metadata.IDisplayTypeAttributes;
import com.ibm.openpages.api.metadata.IEnumValue;
import com.ibm.openpages.api.metadata.IFieldDefinition;
import com.ibm.openpages.api.metadata.IFieldDependency;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.service.query.IRepositoryColumn;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ResultSetFieldDefinitionImpl implements IFieldDefinition {

  private Id id;
  private String name;
  private DataType dataType;

  ResultSetFieldDefinitionImpl(Id id, String name, DataType dataType) {
	super();
	this.id = id;
	// The name is the map key and the label, so a null name is rejected here.
	this.name = Check.checkNotNull(name);
	this.dataType = dataType;
  }

  @Override
  public Id getId() {
	return this.id;
  }

  @Override
  public String getName() {
	return name;
  }

  @Override
  public String getLocalizedLabel() {
    return getName();
  }

  /**
   * The localized label and guidance maps and the guidance text throw instead of returning empty
   * values, so code that walks every definition's properties must not ask for them on these.
   */
  @Override
  public Map<Locale, String> getLocalizedLabels() {
    throw new UnsupportedOperationException("Not implemented yet");
  }

  @Override
  public String getLocalizedGuidance() {
    throw new UnsupportedOperationException("Not implemented yet");
  }

  @Override
  public Map<Locale, String> getLocalizedGuidances() {
    throw new UnsupportedOperationException("Not implemented yet");
  }

  @Override
  public IDisplayTypeAttributes getDisplayTypeAttributes() {
    return null;
  }

  @Override
  public DataType getDataType() {
	return dataType;
  }

  @Override
  public boolean isRequired() {
	return false;
  }

  @Override
  public String getDescription() {
    return "";
  }

  @Override
  public Object getMaxValue() {
	return null;
  }

  @Override
  public Object getMinValue() {
	return null;
  }

  @Override
  public Object getDefaultValue() {
	return null;
  }

  @Override
  public List<IEnumValue> getEnumValues() {
    return new ArrayList<IEnumValue>();
  }

  @Override
  public IEnumValue getEnumValue(String systemName) {
    return null;
  }

  @Override
  public IEnumValue getEnumValue(String systemName, boolean caseSensitive) {
    return null;
  }  
  
  @Override
  public IEnumValue getEnumValueById(Id enumValueId) {
    return null;
  }

  @Override
  public List<IEnumValue> getDescendantEnumValuesByParentName(String systemName) {
    return new ArrayList<IEnumValue>();
  }

  @Override
  public List<IEnumValue> getDescendantEnumValuesByParentId(Id parentId) {
    return new ArrayList<IEnumValue>();
  }

  @Override
  public boolean isComputed() {
    return true;
  }

  @Override
  public List<IFieldDependency> getDependencies() {
    return new ArrayList<IFieldDependency>();
  }
  
  /**
   * Hashing uses only the id, so all aggregate definitions, which share one id, hash alike
   * whatever their column names.
   */
  @Override
  public int hashCode() {
    return this.getId().hashCode();
  }

  @Override
  public boolean isReadOnly() {
    return true;
  }

  /**
   * The definition is named after the repository column and typed as integer.
   */
  static IFieldDefinition createAggregateFieldDefinition(
      IRepositoryColumn repoColumn) {
    ResultSetFieldDefinitionImpl definition = new ResultSetFieldDefinitionImpl(new Id("-1001"), repoColumn.getName(), DataType.INTEGER_TYPE);
    return definition;
  }

  /**
   * The name matches the literal that the result set compares column names against before choosing
   * this factory.
   */
  static IFieldDefinition createIsLockedFieldDefinition() {
    ResultSetFieldDefinitionImpl definition = new ResultSetFieldDefinitionImpl(new Id("-1000"), "Is Locked", DataType.BOOLEAN_TYPE);
    return definition;
  }

  @Override
  public boolean isController() {
    return false;
  }

  @Override
  public boolean isEncrypted() {
    return false;
  }

  @Override
  public boolean getIsHierarchical() {
    return false;
  }
}
