package com.ibm.openpages.api.service.local.metadata;

import com.ibm.openpages.api.metadata.IControllerFieldMap;
import com.ibm.openpages.api.metadata.IEnumValue;
import com.ibm.openpages.api.metadata.IFieldDefinition;
import com.ibm.openpages.api.metadata.ITypeDefinition;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Implementation of {@link IControllerFieldMap}.
 */
public class ControllerFieldMapImpl implements IControllerFieldMap
{
	private ITypeDefinition typeDef;
	private IFieldDefinition controllerField;
	private Map<String, List<IEnumValue>> controllingValuesMap;

	/**
	 * Constructor.
	 * 
	 * @param typeId
	 *            Type Id of the type to which this field belongs.
	 * @param controllerFieldId
	 *            Controller field of the enumeration
	 * @param controllingValuesMap
	 *            The collection of controlling values and corresponding dependent values
	 */
	public ControllerFieldMapImpl(ITypeDefinition typeId, IFieldDefinition controllerFieldId, Map<String, List<IEnumValue>> controllingValuesMap)
	{
		typeDef = typeId;
		controllerField = controllerFieldId;
		this.controllingValuesMap = controllingValuesMap;
	}

	/**
	 * Returns the same references passed to the constructor; none of the three is copied or
	 * checked for null.
	 */
	@Override
	public ITypeDefinition getTypeDefinition()
	{
		return typeDef;
	}

	@Override
	public IFieldDefinition getControllerField()
	{
		return controllerField;
	}

	/**
	 * A key set view backed by the map, so later changes to the map show through it.
	 */
	@Override
	public Set<String> getControllerValues()
	{
		return controllingValuesMap.keySet();
	}

	/**
	 * Returns null when the value is not a key, which callers must tell apart from an empty list.
	 */
	@Override
	public List<IEnumValue> getDependentValues(String controllerValue)
	{
		List<IEnumValue> dependentValues = controllingValuesMap.get(controllerValue);

		return dependentValues;
	}
}
