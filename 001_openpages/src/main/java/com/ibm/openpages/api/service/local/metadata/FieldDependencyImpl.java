/*
 * Wraps one SDK Dependency to show which controller fields and values drive a dependent field of a
 * given type, and how. getControllers resolves each controller's field in the owning
 * ITypeDefinition and builds a ControllerFieldMapImpl keyed by controller enum value name. For
 * picklist dependencies each name maps to the dependent field's allowed enum values, otherwise to
 * an empty list. The integer behavior and logical-operator codes are translated to public enums,
 * and unknown codes throw.
 */
package com.ibm.openpages.api.service.local.metadata;

import com.ibm.openpages.api.OpenPagesException;
import com.ibm.openpages.api.metadata.FieldDependencyType;
import com.ibm.openpages.api.metadata.IControllerFieldMap;
import com.ibm.openpages.api.metadata.IEnumValue;
import com.ibm.openpages.api.metadata.IFieldDefinition;
import com.ibm.openpages.api.metadata.IFieldDependency;
import com.ibm.openpages.api.metadata.ITypeDefinition;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.metadata.LogicalOperatorType;
import com.ibm.openpages.api.service.local.Helper;
import com.openpages.sdk.metadata.ContentTypeId;
import com.openpages.sdk.metadata.PropertyTypeId;
import com.openpages.sdk.metadata.dependency.Controller;
import com.openpages.sdk.metadata.dependency.Dependency;
import com.openpages.sdk.metadata.dependency.DependencyAssociation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("javadoc")
public class FieldDependencyImpl
implements IFieldDependency {

	private Dependency dependency;
	private ITypeDefinition typeDefinition;

	/**
	 * Both arguments are required because every accessor reads the dependency and getControllers
	 * resolves fields through the type.
	 */
	FieldDependencyImpl(ITypeDefinition typeDefinition, Dependency dependency) {

		if((typeDefinition == null) ||
				(dependency == null)) {
			throw new OpenPagesException("Arguments cannot be null.");
		}
		this.typeDefinition = typeDefinition;
		this.dependency = dependency;
	}

	@Override
	public List<IControllerFieldMap> getControllers() {

		List<IControllerFieldMap> list = new ArrayList<IControllerFieldMap>();

		List<Controller> controllers = dependency.getControllers();
		// With no controllers the result is an empty list rather than null.
		if (controllers == null) return list;

		PropertyTypeId dependentPropertyTypeId = dependency.getPropertyTypeId();
		Id dependentFieldId = Helper.convert(dependentPropertyTypeId);
		IFieldDefinition dependentFieldDefinition = typeDefinition.getField(dependentFieldId);

		for (Controller controller : controllers) {

			PropertyTypeId propertyTypeId = controller.getPropertyTypeId();
			ContentTypeId contentTypeId = controller.getContentTypeId();
			Id fieldId = Helper.convert(propertyTypeId);
			Helper.convert(contentTypeId);
			Map<String, List<IEnumValue>> controllingValuesMap = new HashMap<String, List<IEnumValue>>();
			// Caches enum id to name lookups for this controller, so repeated associations on one
			// controller value resolve it once; ids with no matching value are not cached.
			Map<Id, String> controllerEnumNameMap = new HashMap<Id, String>();

			// A controller whose field is not in the type is skipped entirely, so the result can
			// be shorter than the SDK controller list.
			IFieldDefinition controllerFieldDefinition = typeDefinition.getField(fieldId);

			if (controllerFieldDefinition != null) {
				List<DependencyAssociation> dependencyValueAssociations = controller.getAssociations();
				for (DependencyAssociation dependencyAssociation : dependencyValueAssociations) {

					// Associations without a controller value are ignored.
					if(dependencyAssociation.getControllerValueId() == null) {
						continue;
					}
					Id controllerValueId = Helper.convert(dependencyAssociation.getControllerValueId());
					String controllerValueName = null;
					if(controllerEnumNameMap.containsKey(controllerValueId)) {
						controllerValueName = controllerEnumNameMap.get(controllerValueId);
					}else {
						IEnumValue controllerEnumValue = controllerFieldDefinition.getEnumValueById(controllerValueId);
						if (controllerEnumValue != null) {
							controllerValueName = controllerEnumValue.getName();
							controllerEnumNameMap.put(controllerValueId, controllerValueName);
						}
					}
					if(controllerValueName != null) {
						// Picklist associations accumulate per controller value name: two
						// associations from High to dependent values X and Y give High mapped to
						// [X, Y].
						if(FieldDependencyType.PICKLIST.equals(this.getDependencyType())){
							List<IEnumValue> dependentValues = controllingValuesMap.get(controllerValueName);
							if(dependentValues == null) {
								dependentValues = new ArrayList<IEnumValue>();
							}
							Id dependentValueId = Helper.convert(dependencyAssociation.getDependentValueId());
							IEnumValue dependentEnumValue = dependentFieldDefinition.getEnumValueById(dependentValueId);

							dependentValues.add(dependentEnumValue);
							controllingValuesMap.put(controllerValueName, dependentValues);
						}else {
							// Other behaviors only record which controller values trigger the
							// dependency, so each name maps to an empty list.
							controllingValuesMap.put(controllerValueName, new ArrayList<IEnumValue>(0));
						}
					}

				}
				IControllerFieldMap controllerMap = new ControllerFieldMapImpl(typeDefinition,controllerFieldDefinition,controllingValuesMap);

				list.add(controllerMap);
			}
		}

		return list;
	}

	@Override
	public boolean isDisabled() {

		return dependency.getIsDisabled();
	}

	@Override
	public FieldDependencyType getDependencyType() {

		return getBehavior(dependency.getBehavior());
	}

	@Override
	public LogicalOperatorType getLogicalOperator() {

		return getLogicalOperator(dependency.getLogicalOperator());
	}

	/**
	 * Code 1 is AND and code 2 is OR; any other code throws.
	 */
	private LogicalOperatorType getLogicalOperator(int logicalOperator) {

		LogicalOperatorType type = null;

		switch (logicalOperator) {
		case 1: 	type = LogicalOperatorType.AND;
		break;
		case 2:	type = LogicalOperatorType.OR;
		break;
		default: throw new OpenPagesException("Invalid logical operator " + logicalOperator);
		}

		return type;
	}

	/**
	 * Behavior codes 4, 8, 12 and 16 map to picklist, visibility, editability and requiredness;
	 * anything else throws, which also makes getControllers fail once it reaches a resolved
	 * controller value.
	 */
	private FieldDependencyType getBehavior(int behavior) {

		FieldDependencyType type = null;

		switch (behavior) {
		case 12: type = FieldDependencyType.EDITABILITY;
		break;
		case 16: type = FieldDependencyType.REQUIREDNESS;
		break;
		case 8: type = FieldDependencyType.VISIBILITY;
		break;
		case 4: type = FieldDependencyType.PICKLIST;
		break;
		default: throw new OpenPagesException("Invalid behavior " + behavior);
		}

		return type;
	}
}
