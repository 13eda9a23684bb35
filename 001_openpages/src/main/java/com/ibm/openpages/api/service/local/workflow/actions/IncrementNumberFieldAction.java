/*
 * Workflow action that adds an integer step to a numeric field of the object the workflow runs on.
 * process reads the field and increment properties, parses the step and looks the field up on the
 * context's object type. It then branches on the field's data type to read the value, add the step
 * and write the result back. Integer and float fields are handled, and any other data type ends in
 * an InvalidArgumentException. Only the field value is changed here; this method makes no save
 * call.
 */
package com.ibm.openpages.api.service.local.workflow.actions;

import com.ibm.openpages.api.InvalidArgumentException;
import com.ibm.openpages.api.metadata.DataType;
import com.ibm.openpages.api.metadata.IFieldDefinition;
import com.ibm.openpages.api.metadata.ITypeDefinition;
import com.ibm.openpages.api.resource.IFloatField;
import com.ibm.openpages.api.resource.IGRCObject;
import com.ibm.openpages.api.resource.IIntegerField;
import com.ibm.openpages.api.service.ejb.workflow.impl.WFServiceException;
import com.ibm.openpages.api.workflow.WFException;
import com.ibm.openpages.api.workflow.actions.AbstractCustomAction;
import com.ibm.openpages.api.workflow.actions.IWFCustomProperty;
import com.ibm.openpages.api.workflow.actions.IWFOperationContext;
import com.openpages.aurora.common.logging.LoggerFactory;

import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;

/**
 * Increment a value in a field on the current object by an
 * integer value (default if none specified is 1).  The
 * fields supported are those of DataTypes:
 * 
 * Float
 * Integer
 * 
 * Date arithmetic is not supported.
 * A negative increment can be used to decrease a value.
 */
public class IncrementNumberFieldAction extends AbstractCustomAction
{
	public static final String PROP_FIELD_NAME = "field";
	public static final String PROP_INCREMENT_VALUE = "increment";

	public static Logger log = LoggerFactory.getSimpleLogger(IncrementNumberFieldAction.class.getName());
	
	public IncrementNumberFieldAction(IWFOperationContext context, List<IWFCustomProperty> properties)
	{
		super(context, properties);
	}

	@Override
	protected void process() throws Exception
	{
		IWFOperationContext context = getContext();

		IGRCObject object = context.getResource();
		ITypeDefinition objectType = context.getObjectType();

		String fieldName = this.getPropertyValue(PROP_FIELD_NAME);
		if (fieldName == null) 
		{
			throw new WFServiceException(WFException.INVALID_FIELD_REFERENCE, Arrays.asList(new Object[] { "[NULL]" }),null);
		}
		
		// An absent increment becomes "1". A present one must parse as an int, so "2.5" or "" is
		// rejected with InvalidArgumentException, while "-3" decreases the value.
		String incrementValueString = getPropertyValue(PROP_INCREMENT_VALUE);
		if(incrementValueString == null)
		{
			log.trace("increment property not set, defaulting to 1");
			incrementValueString = "1";
		}
		
		int incrementValueParsed = 1;
		try
		{
			incrementValueParsed = Integer.parseInt(incrementValueString);
		}
		catch(NumberFormatException nfe)
		{
			//Invalid value
			throw new InvalidArgumentException("Invalid increment value specified. Must be an integer.", nfe);
		}
		
		log.debug("Incrementing field '{}' by {}", fieldName, incrementValueString);
		
		// The field is looked up on the type taken from the context, not on the object itself; a
		// name not found there fails with that name as the message argument.
		IFieldDefinition targetFieldDef = objectType.getField(fieldName);
		if(targetFieldDef == null)
		{
			//The field with this name does not exist
			log.trace("Target field '{}' not found on type '{}'", fieldName, objectType.getName());
			throw new WFServiceException(WFException.INVALID_FIELD_REFERENCE, Arrays.asList(new Object[] { fieldName }),null);
		}
		
		if(DataType.INTEGER_TYPE.equals(targetFieldDef.getDataType()))
		{
			log.trace("Target field DataType: INTEGER_TYPE");
			
			IIntegerField targetField = (IIntegerField)object.getField(targetFieldDef.getId());
			
			Integer currentVal = targetField.getValue();
			// An empty field counts as 0, so incrementing a blank field by 4 stores 4. The int sum
			// wraps on overflow, so Integer.MAX_VALUE plus 1 becomes Integer.MIN_VALUE.
			if(currentVal == null)
			{
				currentVal = 0;
			}
			log.trace("Current value: {}", currentVal);
			
			int newValue = currentVal.intValue() + incrementValueParsed;			
			
			log.debug("Setting field with new value: {}", newValue);
			targetField.setValue(newValue);
		}
		else if(DataType.FLOAT_TYPE.equals(targetFieldDef.getDataType()))
		{
			log.trace("Target field DataType: FLOAT_TYPE");
			
			IFloatField targetField = (IFloatField)object.getField(targetFieldDef.getId());
			
			Double currentVal = targetField.getValue();
			// An empty float counts as 0.0 and the integer step is widened to double, so 1.5 with
			// an increment of 2 becomes 3.5.
			if(currentVal == null)
			{
				currentVal = 0.0;
			}
			log.trace("Current value: {}", currentVal);
			
			double newValue = currentVal.doubleValue() + new Integer(incrementValueParsed).doubleValue();
			
			log.debug("Setting field with new value: {}", newValue);
			targetField.setValue(newValue);			
		}
		else
		{
			throw new InvalidArgumentException("Invalid field specified '" + fieldName + "' which is not of Integer data type.");
		}
	}
}
