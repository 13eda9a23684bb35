package com.ibm.openpages.api.service.ejb.workflow.impl;

import com.ibm.openpages.api.workflow.WFException;
import com.ibm.openpages.api.workflow.actions.AbstractCustomAction;
import com.ibm.openpages.api.workflow.actions.IWFCustomAction;
import com.ibm.openpages.api.workflow.actions.IWFCustomActionDef;
import com.ibm.openpages.api.workflow.actions.IWFOperationContext;

import java.lang.reflect.Constructor;
import java.util.Arrays;
import java.util.List;

/**
 * Utility class for instantiating IWFCustomAction objects
 *
 */

public class WFCustomActionUtil {
	
	/**
	 *
	 * Instantiates the custom action class based on the action definition provided
	 * 
	 * @param context the operation context
	 * @param customAction the action definition
	 * 
	 * @return an instance of IWFCustomAction
	 * 
	 * @throws WFServiceException if instantiation fails
	 */
	
	public static IWFCustomAction instantiateActionClass(IWFOperationContext context, IWFCustomActionDef customAction) throws WFServiceException {
		
		try {
		
			// The class must load and must declare a public constructor taking
			// (IWFOperationContext, List). The definition's properties are passed as that List.
			Class<AbstractCustomAction>  action = (Class<AbstractCustomAction>) Class.forName(customAction.getActionClass());
			
			Class<?>[] parms = new Class[2];
		    parms[0] = IWFOperationContext.class;
		    parms[1] = List.class;
		    
		    Constructor<AbstractCustomAction> constructor = action.getConstructor(parms);
		    
		    return constructor.newInstance(context, customAction.getProperties());
		    
		} catch (Exception e) {
			
			// Any failure, including class lookup, a missing constructor or an exception from the
			// constructor, becomes -8536 with the class name. With a null definition the
			// parameters are null.
			List params = null;
			if (customAction != null) {
				params = Arrays.asList(new String[]{customAction.getActionClass()});
			}
			
			throw new WFServiceException(WFException.INVALID_CUSTOM_ACTION_CLASS, params, e);
		}
	}
}
