package com.ibm.openpages.api.workflow.actions;

import com.ibm.openpages.api.workflow.IWFEvalUnit;
import com.ibm.openpages.api.workflow.IWFFieldSetter;
import com.ibm.openpages.api.workflow.IWFObjectsEval;

import java.util.List;

/**
 * <p>
 * Represents interface of property for workflow custom action.
 * </p>
 * <p>
 * A property is a dynamic attribute that helps workflow users to operate with basic values like primitive types or grc
 * objects and with collections of items.
 * </p>
 */
public interface IWFCustomProperty {
	/**
	 * @return returns property name.
	 */
	String getName();

	/**
	 * @param name
	 *            specifies property name.
	 */
	void setName(String name);

	/**
	 * @return returns expression to evaluate property value.
	 */
	IWFEvalUnit getValue();

	/**
	 * Convenience method to evaluate property value using provided operation context.
	 * 
	 * @param context
	 *            specifies operation execution context.
	 * @return returns property value.
	 */
	String getValueInContext(IWFOperationContext context);

	/**
	 * @param value
	 *            specifies expression to evaluate property value.
	 */
	void setValue(IWFEvalUnit value);

	/**
	 * @param value
	 *            specifies expression to evaluate property value.
	 */
	void setValue(String value);

	/**
	 * @return returns field values property.
	 */
	List<IWFFieldSetter> getFields();

	/**
	 * @param fields
	 *            specifies field values property.
	 */
	void setFields(List<IWFFieldSetter> fields);

	/**
	 * @return returns target objects expression.
	 */
	IWFObjectsEval getTargetObjects();

	/**
	 * @param targetObjects
	 *            specifies target objects expression.
	 */
	void setTargetObjects(IWFObjectsEval targetObjects);
}
