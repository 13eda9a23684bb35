package com.ibm.openpages.api.workflow.actions;

import com.ibm.openpages.api.workflow.IWFFieldSetter;
import com.ibm.openpages.api.workflow.IWFObjectsEval;

import java.util.List;

/**
 * <p>
 * Represents interface of workflow action performed by external user custom code.
 * </p>
 */
public interface IWFCustomAction {
	/**
	 * Executes custom action.
	 * 
	 * @throws Exception
	 */
	public void execute() throws Exception;

	/**
	 * Validates custom action.
	 * 
	 * @return returns true if custom action is valid.
	 */
	public boolean validate();

	/**
	 * @param propertyName
	 * @return returns string representation of property value.
	 */
	public String getPropertyValue(String propertyName);

	/**
	 * Helper method to provide access to operation execution context.
	 * 
	 * @return returns operation execution context
	 */
	public IWFOperationContext getContext();

	/**
	 * Helper method to provide access to field values definition.
	 * 
	 * @return returns field setters
	 */
	public List<IWFFieldSetter> getFields();

	/**
	 * Helper method to provide access to target objects evaluation definition.
	 * 
	 * @return returns target objects evaluation
	 */
	public IWFObjectsEval getTargetObjects();
}
