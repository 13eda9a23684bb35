/*
 * Base for workflow custom actions: the constructor indexes the supplied properties by name,
 * execute hands control to the subclass's process, and the getters look properties up in that map.
 * A plain value is evaluated against the stored operation context on each call. Field setters and
 * target objects come from two reserved property names.
 */
package com.ibm.openpages.api.workflow.actions;

import com.ibm.openpages.api.service.ejb.workflow.impl.WFServiceException;
import com.ibm.openpages.api.workflow.IWFFieldSetter;
import com.ibm.openpages.api.workflow.IWFObjectsEval;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractCustomAction implements IWFCustomAction {
	public static final String PROP_FIELDS = "field_values"; //$NON-NLS-1$
	public static final String PROP_TARGET_OBJECTS = "target_objects"; //$NON-NLS-1$

	/**
	 * Keyed by property name, so a later property with the same name replaces an earlier one.
	 */
	private Map<String, IWFCustomProperty> properties;
	private IWFOperationContext context;

	public AbstractCustomAction(IWFOperationContext context, List<IWFCustomProperty> properties) {
		super();
		this.context = context;
		this.properties = new HashMap<String, IWFCustomProperty>();

		// A null list leaves the map empty, so every lookup below returns null.
		if (properties != null) {
			for (IWFCustomProperty property : properties) {
				this.properties.put(property.getName(), property);
			}
		}
	}

	/**
	 * @see com.ibm.openpages.api.workflow.actions.IWFCustomAction#execute()
	 */
	public final void execute() throws Exception {
		// execute is final, so subclasses can add behaviour only through process.
		process();
	}

	/**
	 * Must be implemented to perform custom logic.
	 * 
	 * @throws Exception
	 */
	protected abstract void process() throws Exception;

	/**
	 * @see com.ibm.openpages.api.workflow.actions.IWFCustomAction#validate()
	 */
	public boolean validate() {
		// Accepts every action unless a subclass overrides this.
		return true;
	}

	/**
	 * @see com.ibm.openpages.api.workflow.actions.IWFCustomAction#getPropertyValue(java.lang.String)
	 */
	public final String getPropertyValue(String propertyName) {
		IWFCustomProperty property = this.properties.get(propertyName);
		// An unknown name yields null rather than an exception.
		return (property == null) ? null : property.getValueInContext(getContext());
	}

	/**
	 * @see com.ibm.openpages.api.workflow.actions.IWFCustomAction#getContext()
	 */
	public final IWFOperationContext getContext() {
		return this.context;
	}

	/**
	 * @see com.ibm.openpages.api.workflow.actions.IWFCustomAction#getFields()
	 */
	public final List<IWFFieldSetter> getFields() {
		IWFCustomProperty fieldsProp = this.properties.get(PROP_FIELDS);
		return (fieldsProp == null) ? null : fieldsProp.getFields();
	}

	/**
	 * @see com.ibm.openpages.api.workflow.actions.IWFCustomAction#getTargetObjects()
	 */
	public final IWFObjectsEval getTargetObjects() {
		IWFCustomProperty targetObjectsProp = this.properties.get(PROP_TARGET_OBJECTS);
		return (targetObjectsProp == null) ? null : targetObjectsProp.getTargetObjects();
	}

	/**
	 * Helper method to throw WFServiceException.
	 * 
	 * @param message
	 * @param cause
	 * @throws WFServiceException
	 */
	public final void throwException(String message, Throwable cause) throws WFServiceException {
		// The message and the concrete subclass name go into the exception's argument list,
		// together with code -8537 and the cause.
		throw new WFServiceException(-8537, Arrays.asList(new Object[] { message,
				this.getClass().getName() }), cause);
	}
}
