package com.ibm.openpages.api.rest.resource.utils;

import com.ibm.openpages.api.configuration.IDisplayType;
import com.ibm.openpages.api.configuration.IProfileFieldDefinition;
import com.ibm.openpages.api.marshalling.EnumValueType;
import com.ibm.openpages.api.marshalling.FieldDependencyType;
import com.ibm.openpages.api.marshalling.ObjectFactory;
import com.ibm.openpages.api.marshalling.ProfileFieldDefinitionType;
import com.ibm.openpages.api.marshalling.ProfileFieldDisplayType;
import com.ibm.openpages.api.marshalling.SettingType;
import com.ibm.openpages.api.metadata.IControllerFieldMap;
import com.ibm.openpages.api.metadata.IEnumValue;
import com.ibm.openpages.api.metadata.IFieldDefinition;
import com.ibm.openpages.api.metadata.IFieldDependency;
import com.ibm.openpages.api.metadata.Id;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Utility methods for Profile and associated field definitions.
 */
public class ProfileUtil 
{ 
	/**
	 * Private Constructor to prevent Construction of this Utility Class
	 */
	private ProfileUtil() {}
	
	/**
	 * Converts IProfileFieldDefinition object to Marshallable ProfileFieldDefinitionType bean.
	 * @param objectFactory the {@link ObjectFactory} instance
	 * @param profileFieldDefinition    IProfileFieldDefinition to be used for conversion.
	 * @return Converted instance of ProfileFieldDefinitionType bean.
	 */
	public static ProfileFieldDefinitionType getProfileFieldDefinition(final ObjectFactory objectFactory, 
								final IProfileFieldDefinition profileFieldDefinition)
	{
		// Fills the bean in a fixed order: scalar fields, enum values, dependencies, profile ids,
		// object order, then display type. Every nested object read here must be non-null.
		ProfileFieldDefinitionType profileFieldBean = objectFactory.createProfileFieldDefinitionType();

		profileFieldBean.setComputed(profileFieldDefinition.isComputed());
		profileFieldBean.setDataType(profileFieldDefinition.getDataType().toString());
		profileFieldBean.setDescription(profileFieldDefinition.getDescription());
		profileFieldBean.setId(profileFieldDefinition.getId().toString());
		profileFieldBean.setLocalizedLabel(profileFieldDefinition.getLocalizedLabel());
		profileFieldBean.setName(profileFieldDefinition.getName());
		profileFieldBean.setReadOnly(profileFieldDefinition.isReadOnly());
		profileFieldBean.setRequired(profileFieldDefinition.isRequired());
		
		// getEnumValues iterates the list, so a field without enum values must supply an empty
		// list rather than null. The result is then an empty EnumValues element.
		ProfileFieldDefinitionType.EnumValues enumValues = getEnumValues(profileFieldDefinition.getEnumValues());
		profileFieldBean.setEnumValues(enumValues);
		
		ProfileFieldDefinitionType.Dependencies dependencies = getDependencies(objectFactory, profileFieldDefinition);
		
		profileFieldBean.setDependencies(dependencies);
		
		// Required is written twice, through setRequired and setIsRequired, so both output
		// properties hold the same value.
		profileFieldBean.setIsRequired(profileFieldDefinition.isRequired());
		
		// Both getId and getProfileFieldId are sent, as separate properties.
		profileFieldBean.setProfileFieldDefinitionId(profileFieldDefinition.getProfileFieldId().toString());
		
		profileFieldBean.setProfileTypeDefinitionId(profileFieldDefinition.getProfileTypeDefinitionId().toString());
		
		profileFieldBean.setObjectOrder(profileFieldDefinition.getObjectOrder());
		
		ProfileFieldDisplayType profileFieldDisplayType = getDisplayType(profileFieldDefinition.getDisplayType(), objectFactory);
		
		profileFieldBean.setDisplayType(profileFieldDisplayType);
		
		return profileFieldBean;
	}

	/**
	 * Returns an instance of ProfileFieldDisplayType bean given an IDisplayType object.
	 * 
	 * @param displayType instance of IDisplayType
	 * @param objectFactory the {@link ObjectFactory} instance
	 * @return instance of ProfileFieldDisplayType bean
	 */
	public static ProfileFieldDisplayType getDisplayType(final IDisplayType displayType, final ObjectFactory objectFactory) 
	{
		
		// The display type name is copied, and each parameter becomes a key/value SettingType.
		// Output order follows the map's key iteration order, so it depends on the Map
		// implementation.
		ProfileFieldDisplayType profileFieldDisplayType = objectFactory.createProfileFieldDisplayType();
		profileFieldDisplayType.setName(displayType.getName());
		
		Map<String, String> parameters = displayType.getParameters();
		
		for(String parameterName : parameters.keySet())
		{
			String value = parameters.get(parameterName);
			
			SettingType parameterSetting = objectFactory.createSettingType();
			parameterSetting.setKey(parameterName);
			parameterSetting.setValue(value);
			
			profileFieldDisplayType.getParameters().add(parameterSetting);
		}
		
		return profileFieldDisplayType;
	}

	/**
	 * Returns an <code>EnumValues</code> bean object given a list of <code>IEnumValue</code> objects.
	 * 
	 * @param values the list of {@link IEnumValue} objects
	 * @return {@link ProfileFieldDefinitionType.EnumValues} bean
	 */
	public static ProfileFieldDefinitionType.EnumValues getEnumValues(final List<IEnumValue> values)
	{
		// Produces one EnumValueType per IEnumValue, in list order. A null list throws
		// NullPointerException.
		ProfileFieldDefinitionType.EnumValues enumValues = new ProfileFieldDefinitionType.EnumValues();
		
		for (IEnumValue value : values)
		{
			EnumValueType enumValueType = getEnumValueType(value);
			
			enumValues.getEnumValue().add(enumValueType);
		}
		return enumValues;
	}

	/**
	 * Returns an instance of EnumValueType bean with the given {@link IEnumValue}.
	 * 
	 * @param value the value represented by the {@link IEnumValue} object.
	 * @return instance of EnumValueType
	 */
	public static EnumValueType getEnumValueType(IEnumValue value)
	{
		// Created directly rather than through an ObjectFactory, so this method takes none. It
		// serves both a field's own enum values and dependent values.
		EnumValueType enumValueType = new EnumValueType();
		
		enumValueType.setId(value.getId().toString());
		enumValueType.setIndex(value.getIndex());
		enumValueType.setLocalizedLabel(value.getLocalizedLabel());
		enumValueType.setName(value.getName());
		enumValueType.setHidden(value.isHidden());
		
		return enumValueType;
	}



	/**
	 * Returns a <code>Dependencies</code> object with the passed in <code>ObjectFactory</code> and the <code>IFieldDefinition</code> object.
	 * 
	 * @param objectFactory the {@link ObjectFactory} instance
	 * @param fieldDefinition the field definition
	 * @return Dependencies object
	 */
	public static ProfileFieldDefinitionType.Dependencies getDependencies(final ObjectFactory objectFactory,final IFieldDefinition fieldDefinition) 
	{
		// Output nests three levels: dependency, controller field map, then controller value, with
		// the dependent enum values under each controller value. A field with no dependencies
		// yields an empty Dependencies element.
		ProfileFieldDefinitionType.Dependencies dependencies = new ProfileFieldDefinitionType.Dependencies();
		
		for (IFieldDependency fieldDependency : fieldDefinition.getDependencies())
		{
			FieldDependencyType fieldDependencyType = objectFactory.createFieldDependencyType();
			
			// The dependency type and logical operator are sent in their toString forms, so both
			// must be non-null.
			fieldDependencyType.setDependencyType(fieldDependency.getDependencyType().toString());
			
			fieldDependencyType.setLogicalOperator(fieldDependency.getLogicalOperator().toString());
			
			List<IControllerFieldMap> controllerMaps = fieldDependency.getControllers();
			
			
			for(IControllerFieldMap iControllerFieldMap : controllerMaps)
			{
				FieldDependencyType.ControllerFieldMapType controllerMapType = objectFactory.createFieldDependencyTypeControllerFieldMapType();
				
				Id controllerTypeId = iControllerFieldMap.getTypeDefinition().getId();
				
				Id controllerFieldDefId = iControllerFieldMap.getControllerField().getId();

				controllerMapType.setTypeDefinitionId(controllerTypeId.toString());
				controllerMapType.setControllerFieldDefinitionId(controllerFieldDefId.toString());
				
				// Each controller value name is the key passed back to getDependentValues, which
				// keeps every name paired with its own dependent list.
				Set<String> controllerValues = iControllerFieldMap.getControllerValues();
				for(String controllerValue : controllerValues)
				{
					FieldDependencyType.ControllerFieldMapType.ControllerValueType controllerValueType = objectFactory.createFieldDependencyTypeControllerFieldMapTypeControllerValueType();
					
					controllerValueType.setControllerValueName(controllerValue);
					
					// Dependent values reuse getEnumValueType, so they carry the same id, index,
					// label, name and hidden fields as ordinary enum values.
					List<IEnumValue> dependentValues = iControllerFieldMap.getDependentValues(controllerValue);
					
					for(IEnumValue iEnumValue : dependentValues)
					{
						EnumValueType dependentValue = getEnumValueType(iEnumValue);
						
						controllerValueType.getDependentValue().add(dependentValue);
					}
					
					controllerMapType.getControllerValueType().add(controllerValueType);
				}
				fieldDependencyType.getControllerFieldMapType().add(controllerMapType);
			}
			
			dependencies.getDependency().add(fieldDependencyType);
		}
		return dependencies;
	}
}
