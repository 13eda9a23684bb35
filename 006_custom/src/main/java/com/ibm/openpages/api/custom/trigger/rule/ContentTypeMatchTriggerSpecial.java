package com.ibm.openpages.api.custom.trigger.rule;

import com.ibm.openpages.api.Context;
import com.ibm.openpages.api.metadata.ITypeDefinition;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.resource.GRCObjectFilter;
import com.ibm.openpages.api.resource.IAssociationNode;
import com.ibm.openpages.api.resource.IGRCObject;
import com.ibm.openpages.api.resource.IResource;
import com.ibm.openpages.api.resource.IncludeAssociations;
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
import com.openpages.aurora.common.logging.LoggerFactory;

import java.util.HashMap;
import java.util.List;

import org.apache.commons.logging.Log;

/**
 * This trigger checks the type of the parent, grandparent, child, source or destination before performing an operation
 *
 */
public class ContentTypeMatchTriggerSpecial extends DefaultRule
{




    // constants for attribute names
    protected static final String CONTENT_TYPE_NAME_ATTR  = "content.type"; 
    /**
     * One content.type value is used for every relation checked. Parent, grandparent and child all
     * compare against the same name.
     */
    protected static final String CHECK_ON_NAME_ATTR = "check.on";
    protected static final String TYPE_PARENT = "parent";
    protected static final String TYPE_GRANDPARENT = "grandparent";
    protected static final String TYPE_CHILD = "child";
    protected static final String TYPE_SOURCE = "source";
    protected static final String TYPE_DEST = "destination";

    private Log logger = LoggerFactory.getLogger();

    /**
     * Evaluates the object to determine if it is of the specified content type
     * 
     * @param object
     * @return true if the object was of the desired content type, false otherwise
     */
    private boolean evaluate(IGRCObject object,String contentType) 
    {
        // Trimmed, case-sensitive comparison. A missing or empty content.type throws instead of
        // returning false.
        if (contentType == null || contentType.isEmpty()){
            throw new IllegalStateException("Null content type name attribute");
        }

        ITypeDefinition def = object.getType();
        if (contentType.trim().equals(def.getName().trim())) {
            return true;
        } else {
            return false;
        }        
    }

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
        // Folders return false before the cast, so the attribute is only required for non-folder
        // resources.
        if (resource.isFolder()) 
        {
            return false;
        }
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
        Context currentUserContext = event.getContext();
        IServiceFactory currentUserServiceFactory = ServiceFactory.getServiceFactory(currentUserContext);
        IResourceService resourceService = currentUserServiceFactory.createResourceService();

        String contentType = getAttributeValue(CONTENT_TYPE_NAME_ATTR);
        String checkOn = getAttributeValue(CHECK_ON_NAME_ATTR);
        // True unless a checked object fails, so an absent or unrecognised check.on, or an empty
        // list, lets the event apply.
        boolean flag = true;
        if(null!=checkOn && checkOn.equals(TYPE_PARENT))
        {
            // Only the parent list is consulted here, not the single-parent getter.
            List<Id> parents = event.getParents();
            for (Id parentId : parents) 
            {
                IGRCObject parentObject = resourceService.getGRCObject(parentId);
                flag = evaluate(parentObject,contentType);
                if(!flag)
                    return false;
            }
        }
        else if(null!=checkOn && checkOn.equals(TYPE_GRANDPARENT))
        {
            List<Id> parents = event.getParents();
            for (Id parentId : parents) 
            {
                // The parent is read with its parent associations, which a plain read by id leaves
                // out.
                GRCObjectFilter parentFilter = new GRCObjectFilter();
                parentFilter.getAssociationFilter().setIncludeAssociations(IncludeAssociations.PARENT);
                IGRCObject parentObject = resourceService.getGRCObject(parentId, parentFilter);
                // Grandparents are the parents of each event parent, loaded again through the
                // resource service by id so their type can be read.
                List<IAssociationNode> grandParents = parentObject.getParents();
                for (IAssociationNode grandParent : grandParents) 
                {
                    IGRCObject grandParentObject = resourceService.getGRCObject(grandParent.getId());
                    flag = flag && evaluate(grandParentObject,contentType);
                }
                if(!flag)
                    return false;
            }
        }
        else if(null!=checkOn && checkOn.equals(TYPE_CHILD))
        {
            // Only the child list is consulted here, not the single-child getter.
            List<Id> children = event.getChildren();
            for (Id childId : children) 
            {
                IGRCObject childObject = resourceService.getGRCObject(childId);
                flag = evaluate(childObject,contentType);
                if(!flag)
                    return false;
            }
        }
        return flag;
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

        String contentType = getAttributeValue(CONTENT_TYPE_NAME_ATTR);
        String checkOn = getAttributeValue(CHECK_ON_NAME_ATTR);
        boolean flag = true;
        // Disassociate supports only parent and child. A grandparent setting matches neither
        // branch and returns true.
        if(null!=checkOn && checkOn.equals(TYPE_PARENT))
        {
            List<Id> parents = event.getParents();
            for (Id parentId : parents) 
            {
                IGRCObject parentObject = resourceService.getGRCObject(parentId);
                flag = evaluate(parentObject,contentType);
                if(!flag)
                    return false;
            }
        }
        else if(null!=checkOn && checkOn.equals(TYPE_CHILD))
        {
            List<Id> children = event.getChildren();
            for (Id childId : children) 
            {
                IGRCObject childObject = resourceService.getGRCObject(childId);
                flag = evaluate(childObject,contentType);
                if(!flag)
                    return false;
            }
        }
        return flag;
    }


    /**
     * copyResource event is applicable only if the resource being copied 
     * has the attribute's value same as that passed as parameter at configuration
     */
    public boolean isApplicable(CopyResourceEvent event)
    {
        Context currentUserContext = event.getContext();
        IServiceFactory currentUserServiceFactory = ServiceFactory.getServiceFactory(currentUserContext);
        IResourceService resourceService = currentUserServiceFactory.createResourceService();

        String contentType = getAttributeValue(CONTENT_TYPE_NAME_ATTR);
        String checkOn = getAttributeValue(CHECK_ON_NAME_ATTR);

        // Copy defaults to false when check.on is neither source nor destination.
        boolean flag = false;
        if(null!=checkOn && checkOn.equals(TYPE_SOURCE))
        {
            Id sourceId = event.getSourceResouceId();
            IGRCObject sourceObject = resourceService.getGRCObject(sourceId);
            return evaluate(sourceObject,contentType);
        }
        else if(null!=checkOn && checkOn.equals(TYPE_DEST))
        {
            // The target of the copy is checked against the same content.type as the source would
            // be.
            Id sourceId = event.getTargetResourceId();
            IGRCObject destObject = resourceService.getGRCObject(sourceId);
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
        List<Id> resourceIDS = event.getResourceIds();

        boolean flag = true;
        String contentType = getAttributeValue(CONTENT_TYPE_NAME_ATTR);
        // Every deleted object must match. The first mismatch returns false, and an empty id list
        // returns true.
        for (Id resId : resourceIDS) 
        {
            IGRCObject object = resourceService.getGRCObject(resId);
            flag = evaluate(object,contentType);
            if(!flag)
                return false;
        }

        return flag;
    }

    /**
     * Query and search events defer to DefaultRule without any type check.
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
