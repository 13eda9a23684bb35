package com.ibm.openpages.api.metadata;

import java.util.List;
import java.util.Set;

/**
 * Definition of a controller field map object.
 * A controller field map provides the relationship between
 * controller fields and dependent fields. This
 * class provides all of the interrelated items from controllers
 * to dependents,
 */
public interface IControllerFieldMap {

	/**
	 * Undocumented here. getDependentValues expects a key from getControllerValues(). This
	 * interface defines no result for a value outside that set.
	 */
	public ITypeDefinition getTypeDefinition();

	/**
	 * Retrieves the controller field associated with objects
	 * returned by this "map".
	 * @return An IFieldDefinition representing the controller field
	 * of an IControllerFieldMap instance.
	 */
	public IFieldDefinition getControllerField();

	/**
	 * Retrieves the enumerated values that drive associated
	 * objects returned from the <code>getDependentValues(String)</code> method.
	 * @return a Set<String> of each controller enum value
	 */
	public Set<String> getControllerValues();

	/**
	 * Retrieves the dependent enumerated values for the provided enum
	 * controller value
	 * @param enumValueName is the string value of the enum from getControllerValues()
	 * @return List<IEnumValue> of each dependent field enumerations
	 */
	public List<IEnumValue> getDependentValues(String enumValueName);
}
