/*
 * Presents one field of an object profile as an IProfileFieldDefinition by pairing the type's full
 * field definition with profile-specific data. The constructor resolves the IFieldDefinition from
 * the type by system name, records the profile field id and the owning profile type id, and looks
 * up the display type's name and parameters through the session's admin service. Most metadata
 * getters then delegate to that field definition, while order, display type and the two ids come
 * from state held here.
 */
package com.ibm.openpages.api.service.local.configuration;

import com.ibm.openpages.api.configuration.IDisplayType;
import com.ibm.openpages.api.configuration.IProfileFieldDefinition;
import com.ibm.openpages.api.metadata.DataType;
import com.ibm.openpages.api.metadata.IDisplayTypeAttributes;
import com.ibm.openpages.api.metadata.IEnumValue;
import com.ibm.openpages.api.metadata.IFieldDefinition;
import com.ibm.openpages.api.metadata.IFieldDependency;
import com.ibm.openpages.api.metadata.ITypeDefinition;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.service.local.Helper;
import com.openpages.sdk.OpenpagesServiceException;
import com.openpages.sdk.OpenpagesSession;
import com.openpages.sdk.OpenpagesSessionException;
import com.openpages.sdk.admin.displaytype.AbstractDisplayType;
import com.openpages.sdk.admin.displaytype.DisplayTypeHelper;
import com.openpages.sdk.admin.objectprofile.PropertyTypeField;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * ProfileFieldDefinitionImpl implements 
 * a new IProfileFieldDefinition type.
 */
public class ProfileFieldDefinitionImpl implements IProfileFieldDefinition {
	
	/**
	 * Set once in the constructor from typeDefinition.getField; every delegating getter
	 * dereferences it, so it must be non-null when they are called.
	 */
	private IFieldDefinition fieldDef = null;
	/**
	 * Boxed order, 1 until setObjectOrder is called; getObjectOrder unboxes it.
	 */
	protected Integer order = new Integer(1);
	private Id profileFieldId = null;
	private Id profileObjectTypeId = null;
	/**
	 * A single instance whose fields the constructor fills in; getDisplayType hands out this same
	 * object rather than a copy.
	 */
	private ProfileFieldDisplayType displayType = new ProfileFieldDisplayType();
	
	/**
	 * Name and display parameters of the display type
	 * used by this profile field.
	 */
	public class ProfileFieldDisplayType implements IDisplayType {
		
		//The user visible name of the display type
		protected String name;
		
		//The display parameters of the display type
		protected Map<String,String> params; 

		public String getName() {
			return name;
		}

		public Map<String, String> getParameters() {
			return params;
		}

	}
	
	public ProfileFieldDefinitionImpl(OpenpagesSession session,
									 ITypeDefinition typeDefinition, 
									 PropertyTypeField field,
									 Id profileObjectTypeId) 
									throws OpenpagesSessionException,
										   OpenpagesServiceException {
		
		//1. Load the this field definition
		//Construct a system name out of bundle name and property name
		String bundleName = field.getBundleName();
		String propertyName = field.getName();
		// Helper.makeSystemName joins the bundle and property names into the system name used as
		// the lookup key for typeDefinition.getField.
		String systemName = Helper.makeSystemName(bundleName, propertyName);
		
		//Retrieve the field definition using its system name

		fieldDef = typeDefinition.getField(systemName);
		
		//2. create the profile field Id
		profileFieldId = new Id(String.valueOf(field.getFieldId().getId()));
		
		//3. Save the profile type Id
		this.profileObjectTypeId = profileObjectTypeId;
		
		//4. Save the display type
		
		AbstractDisplayType dt = (AbstractDisplayType)field.getDisplayType();
		// The field's display type is cast to AbstractDisplayType above, so another implementation
		// raises ClassCastException; the name is fetched from the admin service by display type
		// id, so this step needs a working session.
		String dtName = session.getAdminService().getDisplayType(dt.getDisplayTypeId()).getName();
		
		// The inner class exposes only getters, so its fields are written directly here.
		displayType.name = dtName;
		displayType.params = DisplayTypeHelper.getParamMap(dt);


		
	}

	public boolean isRequired() {
		return fieldDef.isRequired();
	}

	public boolean isReadOnly() {
		return fieldDef.isReadOnly();
	}

	/**
	 * Returns the field definition's id, not the profile field id; getProfileFieldId gives the
	 * latter.
	 */
	public Id getId() {
		return fieldDef.getId();
	}

	public String getName() {
		return fieldDef.getName();
	}

	public String getLocalizedLabel() {
		return fieldDef.getLocalizedLabel();
	}

	public Map<Locale, String> getLocalizedLabels() {
		return fieldDef.getLocalizedLabels();
	}

	public String getLocalizedGuidance() {
		return fieldDef.getLocalizedGuidance();
	}

	public Map<Locale, String> getLocalizedGuidances() {
		return fieldDef.getLocalizedGuidances();
	}

	public DataType getDataType() {
		return fieldDef.getDataType();
	}

	public String getDescription() {
		return fieldDef.getDescription();
	}

	public Object getMaxValue() {
		return fieldDef.getMaxValue();
	}

	public Object getMinValue() {
		return fieldDef.getMinValue();
	}

	public Object getDefaultValue() {
		return fieldDef.getDefaultValue();
	}

	public List<IEnumValue> getEnumValues() {
		return fieldDef.getEnumValues();
	}

	public IEnumValue getEnumValue(String systemName) {
		return fieldDef.getEnumValue(systemName);
	}

	public IEnumValue getEnumValue(String systemName, boolean caseSensitive) {
		return fieldDef.getEnumValue(systemName, caseSensitive);
	}

	public IEnumValue getEnumValueById(Id enumValueId) {
		return fieldDef.getEnumValueById(enumValueId);
	}

	public List<IEnumValue> getDescendantEnumValuesByParentName(String systemName) {
		return fieldDef.getDescendantEnumValuesByParentName(systemName);
	}

	public List<IEnumValue> getDescendantEnumValuesByParentId(Id enumValueId) {
		return fieldDef.getDescendantEnumValuesByParentId(enumValueId);
	}

	public List<IFieldDependency> getDependencies() {
		return fieldDef.getDependencies();
	}

	public boolean isController() {
		return fieldDef.isController();
	}

	public boolean isComputed() {
		return fieldDef.isComputed();
	}
	
	public int getObjectOrder() {
		
		return order;
	}

	public void setObjectOrder(int order) {
		this.order = new Integer(order);
	}

	public IDisplayType getDisplayType() {
		return displayType;
	}

	/**
	 * Built in the constructor from the numeric id of the PropertyTypeField's field id, turned
	 * into a string.
	 */
	public Id getProfileFieldId() {
		return profileFieldId;
	}

	/**
	 * Returns the profileObjectTypeId passed to the constructor, unchanged.
	 */
	public Id getProfileTypeDefinitionId() {
		return profileObjectTypeId;
	}

	public boolean isEncrypted() {
		return fieldDef.isEncrypted();
	}

	public IDisplayTypeAttributes getDisplayTypeAttributes() {
		return fieldDef.getDisplayTypeAttributes();
	}

	public boolean getIsHierarchical() {
		return fieldDef.getIsHierarchical();
	}
}
