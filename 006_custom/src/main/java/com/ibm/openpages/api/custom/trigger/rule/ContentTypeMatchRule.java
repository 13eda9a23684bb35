package com.ibm.openpages.api.custom.trigger.rule;

import com.ibm.openpages.api.metadata.ITypeDefinition;
import com.ibm.openpages.api.resource.IGRCObject;
import com.ibm.openpages.api.resource.IResource;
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

/**
 * Rule that lets create and update events through only for non-folder objects whose type name
 * equals the configured contentTypeName attribute. Every other event type defers to DefaultRule.
 */
public class ContentTypeMatchRule extends DefaultRule
{
	
	// constants for attribute names
    protected static final String CONTENT_TYPE_NAME_ATTR  = "contentTypeName"; 

    /**
     * Evaluates the object to determine if it is of the specified content type
     * 
     * @param object
     * @return true if the object was of the desired content type, false otherwise
     */
    private boolean evaluate(IGRCObject object) {
        // The expected type name is read from the rule's attributes on every call. A missing or
        // empty value throws IllegalStateException rather than returning false.
        HashMap<String, String> map = getAttributes();
        String contentType = map.get(CONTENT_TYPE_NAME_ATTR);
        if(contentType == null || contentType.isEmpty()){
            throw new IllegalStateException("Null content type name attribute");
		}
        ITypeDefinition def = object.getType();
        // The comparison is exact and case-sensitive with no trimming, so "Risk " does not match
        // "Risk".
        if (def.getName().equals(contentType)){
            return true;
        }
        else
        {
            return false; 
        }        
    }
    
    
    /**
	 * createResource event is applicable only if the resource being created 
	 * has the attribute value same as that passed as a parameter at config  
	 */
	public boolean isApplicable(CreateResourceEvent event) 
    {
        IResource resource = event.getResource();  
        // Folders are rejected before the cast and the attribute check, so a folder returns false
        // even when contentTypeName is not configured.
        if (resource.isFolder()) 
        {
            return false;
        }
        return evaluate((IGRCObject)resource);
    }
    
	/**
	 * updateResource event is applicable only if the resource being edited 
	 * has the attribute's value same as that passed as parameter at configuration
	 */
    public boolean isApplicable(UpdateResourceEvent event)
    {
    	IResource resource = event.getResource();        
        if (resource.isFolder())
        {
            return false;
        }
        
        return evaluate((IGRCObject)resource);
    }

    public boolean isApplicable(AssociateResourceEvent event)
    {
    	return super.isApplicable(event);
    }

    public boolean isApplicable(DisassociateResourceEvent event)
    {
    	return super.isApplicable(event);
    }

    
    public boolean isApplicable(CopyResourceEvent event)
    {
    	return super.isApplicable(event);
    }

    
    public boolean isApplicable(DeleteResourceEvent event)
    {
        return super.isApplicable(event);
    }

    
	public boolean isApplicable(QueryEvent event)
    {
        return super.isApplicable(event);
    }
    
    public boolean isApplicable(SearchEvent event)
    {
        return super.isApplicable(event);
    }

}
