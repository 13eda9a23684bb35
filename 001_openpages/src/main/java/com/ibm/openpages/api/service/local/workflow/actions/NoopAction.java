/*
 * Workflow custom action whose process step does nothing, so running it leaves the object and
 * services untouched; the constructor only passes context and properties to the base class.
 */
package com.ibm.openpages.api.service.local.workflow.actions;

import com.ibm.openpages.api.workflow.actions.AbstractCustomAction;
import com.ibm.openpages.api.workflow.actions.IWFCustomProperty;
import com.ibm.openpages.api.workflow.actions.IWFOperationContext;

import java.util.List;

public class NoopAction extends AbstractCustomAction
{
	public static final String PROP_OBJECT_TYPE = "object_type";
	public static final String PROP_NAME = "name";

	public NoopAction(IWFOperationContext context, List<IWFCustomProperty> properties)
	{
		super(context, properties);
	}

	@Override
	protected void process() throws Exception
	{
		//Doesn't do anything.
	}
}
