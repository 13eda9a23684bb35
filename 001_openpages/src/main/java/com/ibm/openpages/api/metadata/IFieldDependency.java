package com.ibm.openpages.api.metadata;

import java.util.List;

/**
 * The IFieldDependency interface represents a field dependency
 * for an {@link IFieldDefinition}.
 *
 */
public interface IFieldDependency {

	/**
	 * Retrieves the dependency type from the dependency object.  The possible
	 * values include:
	 * <li>PICKLIST</li>
	 * <li>VISIBILITY</li>
	 * <li>EDITABILITY</li>
	 * <li>REQUIREDNESS</li>
	 * @return
	 */
    public FieldDependencyType getDependencyType();

    /**
     * Retrieves the list of <code>IControllerFieldMap</code> objects that
     * represents the controller/dependent field relationships for this
     * instance of IFieldDependency.
     * @return
     */
    public List<IControllerFieldMap> getControllers();

    /**
     * Retrieves the logical operator for this field dependency.  The possible values include
     * <li>OR</li>
     * <li>AND</li>
     * @return
     */
    public LogicalOperatorType getLogicalOperator();

    /**
     * Disabled dependencies will not be enforced by OpenPages, and thus are irrelevant for the purposes of this API
     * In general, users of the API ought to ignore disabled dependencies and can/should programmatically
     * respect (and thus, effectively ignore) disabled dependencies.
     *
     * It is possible to query OpenPages for disabled dependencies (e.g. via the web admin console)
     * and hence we are returning them as part of the dependency object that is retrieved from the Java API
     * but it is not necessary to write code to interrogate the status of disabled dependencies
     */
    public boolean isDisabled();

}
