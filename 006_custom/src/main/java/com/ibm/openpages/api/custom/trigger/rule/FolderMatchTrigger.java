/*
 * Decides whether a trigger rule applies to a resource event by testing the parent folder path of
 * the objects the event touches. The rule's configured folder.path and scope attributes are read
 * through getAttributeValue and passed to evaluate for each object that is checked. Create and
 * update events test the event's own resource, and delete events test every listed resource.
 * Associate and disassociate events test parents or children, and copy events test the source or
 * the target, as chosen by check.on. Where several objects are tested, all must match.
 */
package com.ibm.openpages.api.custom.trigger.rule;

import com.ibm.openpages.api.Context;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.resource.IGRCObject;
import com.ibm.openpages.api.resource.IResource;
import com.ibm.openpages.api.service.IResourceService;
import com.ibm.openpages.api.service.IServiceFactory;
import com.ibm.openpages.api.service.ServiceFactory;
import com.ibm.openpages.api.trigger.events.AssociateResourceEvent;
import com.ibm.openpages.api.trigger.events.CopyResourceEvent;
import com.ibm.openpages.api.trigger.events.CreateResourceEvent;
import com.ibm.openpages.api.trigger.events.DeleteResourceEvent;
import com.ibm.openpages.api.trigger.events.DisassociateResourceEvent;
import com.ibm.openpages.api.trigger.events.QueryEvent;
import com.ibm.openpages.api.trigger.events.SearchEvent;
import com.ibm.openpages.api.trigger.events.UpdateResourceEvent;
import com.ibm.openpages.api.trigger.ext.DefaultRule;

import java.util.HashMap;
import java.util.List;

public class FolderMatchTrigger extends DefaultRule
{

	/**
	 * The first two and the last of these constants are attribute keys. ATTR_PARENT, ATTR_CHILD,
	 * ATTR_SOURCE and ATTR_DESTINATION are compared as values of the check.on attribute.
	 */
	protected static final String ATTR_FOLDER_PATH 	= "folder.path";
   protected static final String ATTR_CHECK_ON 		= "check.on";
   protected static final String ATTR_PARENT 		= "parent";
   protected static final String ATTR_CHILD 			= "child";
   protected static final String ATTR_SOURCE 		= "source";
   protected static final String ATTR_DESTINATION	= "destination";
   protected static final String ATTR_SCOPE 			= "scope";
   

   
   /**
    * With "self", the parent folder path must equal folderPath exactly. With "recursive", the
    * parent path must equal folderPath or lie in a subfolder beneath it. Scope is compared ignoring
    * case, and any other value means no match. A null scope throws NullPointerException.
    */
   private boolean evaluate(IGRCObject grcObject,String folderPath, String scope) {
   	String parentFolder = grcObject.getParentFolder().getPath();
   	
	  if(scope.equalsIgnoreCase("self")) {
		  return(parentFolder.equals(folderPath));
	  }else if(scope.equalsIgnoreCase("recursive")) {
		  // The prefix test requires a separator, so subfolders match but sibling folders with a
		  // longer name do not. For example, folderPath "/A/B" becomes the prefix "/A/B/", so
		  // "/A/B/C" matches and "/A/BC" does not.
		  return(parentFolder.equals(folderPath) || parentFolder.startsWith(folderPath.endsWith("/") ? folderPath : folderPath + "/"));
	  }else {	  
		  return false;
	  }

	}
   
 
	/**
	 * Gets value for supplied attribute if defined.
	 * @param attributeName name of attribute
	 * @return value of supplied attributeName, null otherwise.
	 */
	private String getAttributeValue(String attributeName)
	{
		// When no attribute map is configured, every lookup yields null. Evaluate then throws on
		// the null scope.
		HashMap<String,String> map = getAttributes();
		
		if(null != map)
		{
			return map.get(attributeName);
		}
		
		return null;
	}
	
		
	public boolean isApplicable(CreateResourceEvent event) {


		String folderPath = getAttributeValue(ATTR_FOLDER_PATH);
		String scope = getAttributeValue(ATTR_SCOPE);

		IResource resource = event.getResource();
		
		// The cast and the null-scope case can throw. Any Throwable is printed and the rule is
		// treated as not applicable rather than failing the event.
		try{
			return evaluate((IGRCObject)resource,folderPath,scope);
		}catch(Throwable t){
		 t.printStackTrace();
		}
		
		return false;
	}
   
	
	public boolean isApplicable(UpdateResourceEvent event) {
	   
		String folderPath = getAttributeValue(ATTR_FOLDER_PATH);
		String scope = getAttributeValue(ATTR_SCOPE);

		IResource resource = event.getResource();
		
		try{
			return evaluate((IGRCObject)resource,folderPath,scope);
		}catch(Throwable t){
		 t.printStackTrace();
		}
		
		return false;
	}

	@Override
	public boolean isApplicable(AssociateResourceEvent event) {
		Context context = event.getContext();
		IServiceFactory serviceFactory = ServiceFactory.getServiceFactory(context);
		IResourceService resourceService = serviceFactory.createResourceService();
		
		String folderPath = getAttributeValue(ATTR_FOLDER_PATH);
		String scope = getAttributeValue(ATTR_SCOPE);
		String checkOn = getAttributeValue(ATTR_CHECK_ON);
		boolean flag = true;
		// The comparison is case-sensitive. If check.on is missing or is any other value, flag
		// stays true and the rule applies without checking any folder.
		if(null != checkOn && checkOn.equals(ATTR_PARENT)) {
			List<Id> parents = event.getParents();
			// An empty parent list leaves flag true. The first parent outside the folder ends the
			// loop with false.
			for (Id parentId : parents) {
				// Unlike the create and update checks, exceptions from loading or evaluating an
				// object are not caught here and propagate to the caller.
				IGRCObject parentObject = resourceService.getGRCObject(parentId);		
				flag = evaluate(parentObject,folderPath,scope);
				if(!flag) {
					return false;
				}
			}
			
			
		}else if(null != checkOn && checkOn.equals(ATTR_CHILD)) {

			List<Id> children = event.getChildren();
			for (Id childId : children) {
				IGRCObject childObject = resourceService.getGRCObject(childId);	
				flag = evaluate(childObject,folderPath,scope);
				if(!flag) {
					return false;
				}
			}
		}
		return flag;
	};
	
	@Override
	public boolean isApplicable(DisassociateResourceEvent event) {
		Context context = event.getContext();
		IServiceFactory serviceFactory = ServiceFactory.getServiceFactory(context);
		IResourceService resourceService = serviceFactory.createResourceService();

		String folderPath = getAttributeValue(ATTR_FOLDER_PATH);
		String scope = getAttributeValue(ATTR_SCOPE);
		String checkOn = getAttributeValue(ATTR_CHECK_ON);
		boolean flag = true;

		// Handles check.on the same way as the associate check: "parent" or "child" require every
		// listed object to match, and anything else applies the rule unconditionally.
		if(null != checkOn && checkOn.equals(ATTR_PARENT)) {
			List<Id> parents = event.getParents();
			for (Id parentId : parents) {
				IGRCObject parentObject = resourceService.getGRCObject(parentId);	
				flag = evaluate(parentObject,folderPath,scope);
				if(!flag) {
					return false;
				}
			}

		}else if(null != checkOn && checkOn.equals(ATTR_CHILD)) {

			List<Id> children = event.getChildren();
			for (Id childId : children) {
				IGRCObject childObject = resourceService.getGRCObject(childId);	
				flag = evaluate(childObject,folderPath,scope);
				if(!flag) {
					return false;
				}
			}
		}
		return flag;
	}
	
	@Override
	public boolean isApplicable(CopyResourceEvent event) {
		
		Context context = event.getContext();
		IServiceFactory serviceFactory = ServiceFactory.getServiceFactory(context);
		IResourceService resourceService = serviceFactory.createResourceService();

		String folderPath = getAttributeValue(ATTR_FOLDER_PATH);
		String scope = getAttributeValue(ATTR_SCOPE);
		String checkOn = getAttributeValue(ATTR_CHECK_ON);
		
		// Unlike the associate checks, this defaults to false, so a copy event only matches when
		// check.on is "source" or "destination".
		boolean flag = false;
		if(null != checkOn && checkOn.equals(ATTR_SOURCE)) {
			Id sourceId = event.getSourceResouceId();
			IGRCObject sourceObject = resourceService.getGRCObject(sourceId);		
			return evaluate(sourceObject,folderPath,scope);
			
		} else if(null != checkOn && checkOn.equals(ATTR_DESTINATION)) {
			// The target object is loaded and evaluated in the same way as the source, on its
			// parent folder path.
			Id targetId = event.getTargetResourceId();
			IGRCObject destObject = resourceService.getGRCObject(targetId);	
			return evaluate(destObject,folderPath,scope);
		}
		return flag;
	}
	 public boolean isApplicable(DeleteResourceEvent event){
	    	
	    	Context context = event.getContext();
	    	IServiceFactory serviceFactory = ServiceFactory.getServiceFactory(context);
	    	IResourceService resourceService = serviceFactory.createResourceService();
	    	//Get the complete list of resource Id's of the event and check the folder of each of them
	    	List<Id> resourceIDS = event.getResourceIds();
	    	// Starts true so an event with no resource Ids counts as applicable. Each Id is loaded
	    	// and must lie in the folder, and the first mismatch returns false.
	    	boolean flag = true;
	    	
	  		String folderPath = getAttributeValue(ATTR_FOLDER_PATH);
	  		String scope = getAttributeValue(ATTR_SCOPE);
	  		
	        for (Id resId : resourceIDS) {
	        	IGRCObject object = resourceService.getGRCObject(resId);
	        	flag = evaluate(object,folderPath,scope);
				if(!flag) {
					return false;
				}
			}
			
	    	return flag;
	    }
	    
	    @Override
	    public boolean isApplicable(QueryEvent event){
	    	// Query and search events are not filtered by folder and keep DefaultRule's result.
	    	return super.isApplicable(event);
	    }
	    
	    @Override
	    public boolean isApplicable(SearchEvent event){
	    	return super.isApplicable(event);
	    }
       
}
