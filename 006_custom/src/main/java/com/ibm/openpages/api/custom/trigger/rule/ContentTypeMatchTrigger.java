/*
 * Decides whether a configured trigger should fire by checking that the objects an event touches
 * have the object type named in the rule's configured attributes. Each isApplicable overload pulls
 * those objects from its event type, reads the attributes through getAttributeValue and compares
 * each object's type through evaluate. Create and update check the single resource. Associate,
 * disassociate, copy and delete load objects by id through a resource service built from the
 * event's context, and check.on chooses which side is tested. Query and search fall through to
 * DefaultRule.
 */
package com.ibm.openpages.api.custom.trigger.rule;

import com.ibm.openpages.api.Context;
import com.ibm.openpages.api.custom.util.ActionsHelper;
import com.ibm.openpages.api.metadata.ITypeDefinition;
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
import com.openpages.ext.solutions.common.LoggerUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.logging.log4j.Logger;

public class ContentTypeMatchTrigger extends DefaultRule
{

	
	// constants for attribute names
	protected static final String CONTENT_TYPE_NAME_ATTR  = "content.type"; 
	/**
	 * Attribute key for the type that parent objects must have, used only by the associate and
	 * disassociate checks; children and all other events use content.type.
	 */
	protected static final String PARENT_TYPE_NAME_ATTR = "parent.type";
    /**
     * Attribute key whose value picks which side of an association ("parent", "child", "both") or
     * of a copy ("source", "destination") is type-checked.
     */
    protected static final String CHECK_ON_NAME_ATTR = "check.on";
    protected static final String TYPE_BOTH = "both";
    protected static final String TYPE_PARENT = "parent";
    protected static final String TYPE_CHILD = "child";
    protected static final String TYPE_SOURCE = "source";
    protected static final String TYPE_DEST = "destination";
	
	/**
	 * Shared by all instances and created lazily, so any method that logs must call initLogger
	 * first or it will hit a null logger.
	 */
	public static Logger logger = null;
	
	public static ActionsHelper actionsHelper = null;
	
	
	private static void initLogger() {
	      if(logger == null) {
	         logger = LoggerUtil.getLogger(ContentTypeMatchTrigger.class);
	      }
	}
	    
	/**
	 * Evaluates the object to determine if it is of the specified content type
	 * 
	 * @param object
	 * @return true if the object was of the desired content type, false otherwise
	 */
    private boolean evaluate(IGRCObject object,String contentType) 
    {
		// A missing or empty configured type is a configuration error, so the check throws instead
		// of quietly answering false; this applies to parent.type as well when parents are
		// checked.
		if (contentType == null || contentType.isEmpty())
		{
			throw new IllegalStateException("Null content type name attribute");
		}
	
		initLogger();
        logger.debug("EVALUATE::object = "+object.getName()+" - contentType = "+contentType);
		ITypeDefinition def = object.getType();
		logger.debug("EVALUATE::contentType.trim().equals(def.getName().trim() = "+contentType.trim().equals(def.getName().trim()));
		// Both sides are trimmed, so a configured value of " Risk " matches a type named "Risk";
		// the comparison stays case-sensitive, so "risk" would not match.
		if (contentType.trim().equals(def.getName().trim())) 
		{
			return true;
		} 
		else 
		{
			return false;
		}
	}

    /**
     * Returns null when the rule has no attribute map or the key is absent; callers pass that null
     * straight to evaluate, which throws.
     */
    private String getAttributeValue(String attributeName) 
    {
    	String contentType = null;
    	HashMap<String, String> map = getAttributes();
		if(null!=map){
			contentType = map.get(attributeName);
		}
		
		return contentType;
	}
    
    
    /**
	 * createResource event is applicable only if the resource being created 
	 * has the attribute value same as that passed as a parameter at config  
	 */
	public boolean isApplicable(CreateResourceEvent event) 
    {
        IResource resource = event.getResource(); 
        String contentType = getAttributeValue(CONTENT_TYPE_NAME_ATTR);
        // Folders are never applicable, and this test comes before evaluate, so a folder returns
        // false even when content.type is not configured.
        if (resource.isFolder()) 
        {
            return false;
        }
        // The cast relies on every non-folder resource being a GRC object.
        return evaluate((IGRCObject)resource,contentType);
    }
    
	/**
	 * updateResource event is applicable only if the resource being edited 
	 * has the attribute's value same as that passed as parameter at configuration
	 */
    public boolean isApplicable(UpdateResourceEvent event)
    {
    	IResource resource = event.getResource();
        String contentType = getAttributeValue(CONTENT_TYPE_NAME_ATTR);
        if (resource.isFolder())
        {
            return false;
        }
        return evaluate((IGRCObject)resource,contentType);
        
    }

    /**
	 * associateResource event is applicable only if the resource being associated 
	 * has the attribute's value same as that passed as parameter at configuration
	 */
    public boolean isApplicable(AssociateResourceEvent event)
    {
    	initLogger();
    	Context currentUserContext = event.getContext();
    	// Objects are loaded through a service bound to the event's user context, so the reads
    	// happen as the user who caused the event.
    	IServiceFactory currentUserServiceFactory = ServiceFactory.getServiceFactory(currentUserContext);
    	IResourceService resourceService = currentUserServiceFactory.createResourceService();
    	logger.debug("IS APPLICABLE - ASSOCIATE RESOURCE - ");
            
        List<Id> parent = new ArrayList<Id>();
    	List<Id> child = new ArrayList<Id>();
    	
    	// The single parent is the first of the parent list, so both are collected and every
    	// parent is checked (the first one twice). Children follow the same rule.
    	if(event.getParent()!=null)
        	parent.add(event.getParent());
        if(event.getParents()!=null && event.getParents().size()>0)
        	parent.addAll(event.getParents());
    	
        if(event.getChild() !=null)
    		child.add(event.getChild());
        if(event.getChildren()!=null && event.getChildren().size()>0)
        	child.addAll(event.getChildren());
        
        
        String parentType = getAttributeValue(PARENT_TYPE_NAME_ATTR);
        String contentType = getAttributeValue(CONTENT_TYPE_NAME_ATTR);
        String checkOn = getAttributeValue(CHECK_ON_NAME_ATTR);
        logger.debug("checkOn = "+checkOn);
        // Starts true, so an unset or unrecognised check.on, or empty parent and child lists, make
        // the association applicable with nothing checked.
        boolean executeEvent = true;

		// check.on is matched exactly, so "Parent" or " parent" falls through to the default of
		// true.
		if(null!=checkOn && checkOn.equals(TYPE_PARENT))
        {
        	for (Id parentId : parent) 
			{
        		IGRCObject parentObject = resourceService.getGRCObject(parentId);
        		// Any single parent of the wrong type makes the whole association non-applicable;
        		// for example with parents A (matching) and B (not), the loop returns false at B.
        		executeEvent = evaluate(parentObject,parentType);
        		if(!executeEvent)
    				return false;
			}
        }
        else if(null!=checkOn && checkOn.equals(TYPE_CHILD))
        {
        	for (Id childId : child) 
			{
        		IGRCObject childObject = resourceService.getGRCObject(childId);
        		executeEvent = evaluate(childObject,contentType);
        		if(!executeEvent)
    				return false;
			}
        }
        else if(null!=checkOn && checkOn.equals(TYPE_BOTH))
        {
        	// Parents are tested against parent.type before children are tested against
        	// content.type, and the first mismatch on either side ends the check with false.
        	for (Id parentId : parent) 
			{
        		IGRCObject parentObject = resourceService.getGRCObject(parentId);
        		logger.debug("PARENT --> "+parentObject.getName());
        		executeEvent = evaluate(parentObject,parentType);
        		if(!executeEvent)
    				return false;
			}
        	for (Id childId : child) 
			{
        		IGRCObject childObject = resourceService.getGRCObject(childId);
        		logger.debug("CHILD --> "+childObject.getName());
        		executeEvent = evaluate(childObject,contentType);
        		if(!executeEvent)
    				return false;
			}
        }
       
		logger.debug("execute = "+executeEvent);
		return executeEvent;
    }

    /**
	 * disAssociateResource event is applicable only if the resource being disassociated 
	 * has the attribute's value same as that passed as parameter at configuration
	 */
    public boolean isApplicable(DisassociateResourceEvent event)
    {
    	Context currentUserContext = event.getContext();
    	IServiceFactory currentUserServiceFactory = ServiceFactory.getServiceFactory(currentUserContext);
    	IResourceService resourceService = currentUserServiceFactory.createResourceService();
        
    	// Gathers parents and children the same way as the associate check, so the single parent
    	// or child may be tested twice.
    	List<Id> parent = new ArrayList<Id>();
    	List<Id> child = new ArrayList<Id>();
    	
    	if(event.getParent()!=null)
        	parent.add(event.getParent());
        if(event.getParents()!=null && event.getParents().size()>0)
        	parent.addAll(event.getParents());
        if(event.getChild() !=null)
    		child.add(event.getChild());
        if(event.getChildren()!=null && event.getChildren().size()>0)
        	child.addAll(event.getChildren());
        
		String parentType = getAttributeValue(PARENT_TYPE_NAME_ATTR);
        String contentType = getAttributeValue(CONTENT_TYPE_NAME_ATTR);
        String checkOn = getAttributeValue(CHECK_ON_NAME_ATTR);
        boolean executeEvent = true;
        
        // Same branching as the associate check, also defaulting to true when check.on is unset or
        // unrecognised; this method never logs, so it does not need initLogger.
        if(null!=checkOn && checkOn.equals(TYPE_PARENT))
        {
        	for (Id parentId : parent) 
			{
        		IGRCObject parentObject = resourceService.getGRCObject(parentId);
				executeEvent = evaluate(parentObject,parentType);
				if(!executeEvent)
    				return false;
			}
        }
        else if(null!=checkOn && checkOn.equals(TYPE_CHILD))
        {
        	for (Id childId : child) 
			{
        		IGRCObject childObject = resourceService.getGRCObject(childId);
				executeEvent = evaluate(childObject,contentType);
				if(!executeEvent)
    				return false;
			}
        }
        else if(null!=checkOn && checkOn.equals(TYPE_BOTH))
        {
        	for (Id parentId : parent) 
			{
        		IGRCObject parentObject = resourceService.getGRCObject(parentId);
				executeEvent = evaluate(parentObject,parentType);
				if(!executeEvent)
    				return false;
			}
        	for (Id childId : child) 
			{
        		IGRCObject childObject = resourceService.getGRCObject(childId);
				executeEvent = evaluate(childObject,contentType);
				if(!executeEvent)
    				return false;
			}
        }
        
       
		
		// Reaching here means every tested object matched, or none was tested.
		return executeEvent;
    }

    
    /**
	 * copyResource event is applicable only if the resource being copied 
	 * has the attribute's value same as that passed as parameter at configuration
	 */
    public boolean isApplicable(CopyResourceEvent event)
    {
    	initLogger();
    	Context currentUserContext = event.getContext();
    	IServiceFactory currentUserServiceFactory = ServiceFactory.getServiceFactory(currentUserContext);
    	IResourceService resourceService = currentUserServiceFactory.createResourceService();

    	// Only content.type is used for copies; parent.type plays no part here.
    	String contentType = getAttributeValue(CONTENT_TYPE_NAME_ATTR);
    	String checkOn = getAttributeValue(CHECK_ON_NAME_ATTR);
      
    	if(logger.isDebugEnabled()) {
    		logger.debug( "contentType: " + contentType );
    		logger.debug( "checkOn: " + checkOn );
    	}
    		    
    	// Unlike the association checks, a copy with check.on unset or unrecognised is not
    	// applicable.
    	boolean flag = false;
    	if(null!=checkOn && checkOn.equals(TYPE_SOURCE))
        {
    		// With "source" only the object being copied is tested.
    		Id sourceId = event.getSourceResouceId();
    		IGRCObject sourceObject = resourceService.getGRCObject(sourceId);
    		if(logger.isDebugEnabled())
    			logger.debug("sourceObject: "+ sourceObject.getName() );
    		return evaluate(sourceObject,contentType);
        }
    	else if(null!=checkOn && checkOn.equals(TYPE_DEST))
        {
    		// With "destination" only the object at the copy's target id is tested, using the same
    		// content.type.
    		Id sourceId = event.getTargetResourceId();
    		IGRCObject destObject = resourceService.getGRCObject(sourceId);
    		if(logger.isDebugEnabled())
    			logger.debug("destObject: "+ destObject.getName() );
    		return evaluate(destObject,contentType);
        }
    	
		return flag;
    }

    
    /**
	 * deleteResource event is applicable only if the resource being deleted 
	 * has the attribute's value same as that passed as parameter at configuration
	 */
    public boolean isApplicable(DeleteResourceEvent event)
    {
    	Context currentUserContext = event.getContext();
    	IServiceFactory currentUserServiceFactory = ServiceFactory.getServiceFactory(currentUserContext);
    	IResourceService resourceService = currentUserServiceFactory.createResourceService();
    	// Every deleted resource must have the configured type; an empty id list leaves flag true,
    	// so the delete counts as applicable.
    	List<Id> resourceIDS = event.getResourceIds();
    	
    	boolean flag = true;
    	String contentType = getAttributeValue(CONTENT_TYPE_NAME_ATTR);
    	for (Id resId : resourceIDS) 
    	{
    		IGRCObject object = resourceService.getGRCObject(resId);
    		// Each object is loaded and tested in order, and the loop returns false at the first
    		// one whose type differs, leaving the rest unread.
    		flag = evaluate(object,contentType);
    		if(!flag)
    			return false;
		}
    	
    	return flag;
    }

	/**
	 * Query and search events get no type check here; DefaultRule decides whether they apply.
	 */
	public boolean isApplicable(QueryEvent event)
    {
        return super.isApplicable(event);
    }
    
    public boolean isApplicable(SearchEvent event)
    {
        return super.isApplicable(event);
    }

}
