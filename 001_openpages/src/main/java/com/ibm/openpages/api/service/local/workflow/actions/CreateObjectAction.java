/*
 * Workflow action that creates a new GRC object of the type named by the object_type property and
 * attaches it under the object the workflow is running on. process resolves the type and reads a
 * registry flag to choose between an explicit name and auto-naming. It then builds and sanitizes
 * the name, applies the matching field setters and saves the object. sanitizeName is called only
 * from process and reads its own two properties. The resource cache is flushed before creation,
 * and the objects cache is cleared after the save attempt whether or not it succeeded.
 */
package com.ibm.openpages.api.service.local.workflow.actions;

import com.ibm.openpages.api.Context;
import com.ibm.openpages.api.OpenPagesException;
import com.ibm.openpages.api.metadata.ITypeDefinition;
import com.ibm.openpages.api.resource.IGRCObject;
import com.ibm.openpages.api.resource.IResourceFactory;
import com.ibm.openpages.api.service.IMetaDataService;
import com.ibm.openpages.api.service.IResourceService;
import com.ibm.openpages.api.service.ejb.workflow.impl.WFServiceException;
import com.ibm.openpages.api.service.local.resource.GRCObjectImpl;
import com.ibm.openpages.api.workflow.IWFFieldSetter;
import com.ibm.openpages.api.workflow.WFException;
import com.ibm.openpages.api.workflow.actions.AbstractCustomAction;
import com.ibm.openpages.api.workflow.actions.IWFCustomProperty;
import com.ibm.openpages.api.workflow.actions.IWFOperationContext;
import com.ibm.openpages.api.workflow.actions.util.WFActionUtil;
import com.openpages.sdk.OpenpagesSession;
import com.openpages.sdk.admin.registry.Registry;
import com.openpages.sdk.application.util.ObjectNameUtil;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Create a new GRC object of the configured type, nested as a child
 * of the object the WF is currently executing on, with the configured name.
 * Slashes and backslashes in the name are replaced by underscores.  The replacement
 * character and the sanitizing itself can be configured via parameters.
 * If auto-naming is configured for the type then the 'name' parameter
 * is not used.
 */
public class CreateObjectAction extends AbstractCustomAction
{
	public static final String PROP_OBJECT_TYPE = "object_type";
	public static final String PROP_NAME = "name";
	public static final String PROP_SANITIZE_NAME = "sanitize_name";
	public static final String PROP_SANITIZE_NAME_REPLACEMENT_CHAR = "sanitize_replacement_char";
	public static final String DEFAULT_SANITIZE_REPLACEMENT_CHAR = "_";

	/**
	 * Matches a single forward slash or backslash, and each match is replaced on its own, so
	 * "a//b" becomes "a__b" with the default character.
	 */
	public static final Pattern sanitizationPattern = Pattern.compile("\\/|\\\\");

	public CreateObjectAction(IWFOperationContext context, List<IWFCustomProperty> properties)
	{
		super(context, properties);
	}

	@Override
	protected void process() throws Exception
	{
		IWFOperationContext context = getContext();

		IGRCObject object = context.getResource();
		IResourceService resSvc = context.getServiceFactory().createResourceService();
		IMetaDataService mdSvc = context.getServiceFactory().createMetaDataService();

		IResourceFactory resFactory = resSvc.getResourceFactory();

		String objectTypeName = this.getPropertyValue(PROP_OBJECT_TYPE);
		// A missing type property fails before any lookup, with "[NULL]" as the message argument
		// in place of the absent value.
		if (objectTypeName == null) 
		{
			throw new WFServiceException(WFException.INVALID_OBJECT_TYPE, Arrays.asList(new Object[] { "[NULL]" }),null);
		}

		ITypeDefinition objectType = mdSvc.getType(objectTypeName);
		String name = this.getPropertyValue(PROP_NAME);

		// Registry key built from the type name. A true value means the type is auto-named, so any
		// configured name is dropped and the object is created through createAutoNamedGRCObject.
		String path = "/OpenPages/Applications/GRCM/Auto Naming/" + objectTypeName + "/Auto-Named/New Object";

		if(Registry.getBooleanValue(path, false))
		{
			////////////////////////////////////////////////////////////////////
			//Type configured for Auto-naming, so the newly created object
			//must not have any name specified.
			////////////////////////////////////////////////////////////////////			
			name = null;
		}
		else
		{
			////////////////////////////////////////////////////////////////////
			//No Auto-name config, so name parameter is expected to be
			//specified.
			////////////////////////////////////////////////////////////////////
			if(name == null)
			{
				throw new WFServiceException(WFException.ERROR_CREATING_NEW_OBJECT, 
						Arrays.asList(new Object[] { context.getTransition().getName(), "[NULL]" }), null);
			}
		}

		// Flushed before the new object is built; the matching clearObjectsCache runs in the
		// finally block after the save.
		context.flushResourceCache();

		IGRCObject newObject = null;
		if (name != null) 
		{
			// The name goes through three steps in order: string expressions are expanded, slashes
			// are replaced, then generateAutoName derives a name under the current object with
			// increment 1. If a step inside the try throws, the name keeps the value reached so
			// far; for example, it keeps the sanitized name when generateAutoName fails.
			name = WFActionUtil.replaceStringExpressions(getContext(), name);
			try 
			{
				name = sanitizeName(name);
				
				// The cast requires the current resource to be a GRCObjectImpl; a
				// ClassCastException here is also caught by the catch below.
				name = ObjectNameUtil.generateAutoName(
						objectTypeName,
						((GRCObjectImpl)object).getResource(),
						1,  //increment, 
						name,
						(OpenpagesSession) context.getServiceFactory().getContext().get(Context.SERVICE_SESSION),
						true);
			} catch(Exception e)
			{
				//Keep the name computed so far
			}

			newObject = resFactory.createGRCObject(name, objectType);
		} 
		else 
		{
			newObject = resFactory.createAutoNamedGRCObject(objectType);
		}

		// In both naming paths, the new object gets the workflow's current object as its primary
		// parent.
		newObject.setPrimaryParent(object);
				
		if (getFields() != null) 
		{
			for (IWFFieldSetter field : getFields()) 
			{
				// Only setters whose field belongs to the new object's type are applied; setters
				// for other types are skipped without error.
				if (field.getField().getObjectType().equals(objectType.getName())) 
				{
					WFActionUtil.setFieldValue(context, newObject, field);
				}
			}
		}

		try
		{
			resSvc.saveResource(newObject);
		}
		catch (OpenPagesException ope)
		{
			// A workflow service error wrapped in an OpenPagesException is unwrapped, so the
			// caller sees that error. Other OpenPagesExceptions pass through unchanged, and any
			// other failure is wrapped with the transition name and the new object's name.
			if(ope.getCause() instanceof WFServiceException)
			{
				throw (WFServiceException)ope.getCause();
			}
			else
			{
				throw ope;
			}
		}
		catch (Exception e) 
		{
			throw new WFServiceException(WFException.ERROR_CREATING_NEW_OBJECT, 
					Arrays.asList(new Object[] { context.getTransition().getName(), newObject.getName() }), e);
		}
		finally
		{
			context.clearObjectsCache();
		}
	}
	
	/**
	 * Replaces slashes and backslashes unless sanitize_name holds something other than "true".
	 * Boolean.valueOf ignores case, so "TRUE" keeps sanitizing and "yes" turns it off. With the
	 * default "_", "A/B\C" becomes "A_B_C". The replacement is used as a regex replacement string,
	 * so a '$' or '\' in it has special meaning to replaceAll.
	 */
	private String sanitizeName(String name)
	{
		boolean sanitizeName = true;
		String sanitizeNameProp = this.getPropertyValue(PROP_SANITIZE_NAME);
		
		if(sanitizeNameProp != null)
		{
			sanitizeName = Boolean.valueOf(sanitizeNameProp);
		}
		
		if(sanitizeName)
		{
			String replacementChar = this.getPropertyValue(PROP_SANITIZE_NAME_REPLACEMENT_CHAR);
			
			if(replacementChar == null)
			{
				replacementChar = DEFAULT_SANITIZE_REPLACEMENT_CHAR;
			}
			
			name = sanitizationPattern.matcher(name).replaceAll(replacementChar);
		}
		
		return name;
	}
}
