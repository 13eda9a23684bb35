package com.ibm.openpages.api.custom.trigger.rule;

import com.ibm.openpages.api.metadata.ITypeDefinition;
import com.ibm.openpages.api.resource.IField;
import com.ibm.openpages.api.resource.IGRCObject;
import com.ibm.openpages.api.resource.IResource;
import com.ibm.openpages.api.resource.util.ResourceUtil;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.logging.Log;

/**
 * Class DetectPropertyChangeTrigger: Checks for the specified object type and 
 * checks if the checked-for fields have changed. 
 * 
 * Supported attributes:
 * <pre>
 * <ul>
 * <li>contentTypeName (required): The name of the object type to check.
 * 
 * <li>fields          (required): A comma separated string of field names to check.
 * 
 * <li>check.for       (required): ALL or ANY (case insensitive).
 * 							For ANY: true is returned if at least one of the 
 * 									 fields was modified.
 * 							For ALL: true is returned only if all of the 
 * 									 fields were modified.
 * </ul>
 * </pre>
 */
public class DetectPropertyChangeTrigger extends DefaultRule {
    protected static final String      CONTENT_TYPE_NAME_ATTR = "contentTypeName";
    protected static final String      FIELD_NAMES_ATTR       = "fields";
    protected static final String	   CHECK_FOR_ATTR         = "check.for";

    public static final String CHECK_ALL		= "ALL";
    public static final String CHECK_ANY		= "ANY";
	
	private Log logger;
	
	/**
     * Checks whether the object is of the configured type and whether the
     * configured fields were modified, according to the check.for attribute.
     */
    private boolean evaluate(IGRCObject obj) {
        logger.debug("DetectPropertyChangeRule:evaluate");
        HashMap<String, String> attrs = getAttributes();
        
        // Parse the attributes
        String contentTypeName = attrs.get(CONTENT_TYPE_NAME_ATTR);
        String fieldNames = attrs.get(FIELD_NAMES_ATTR);
        String checkFor = attrs.get(CHECK_FOR_ATTR);
        
        boolean retvalAny = false;
        // Starts true so that ALL holds unless some listed field is found unmodified.
        boolean retvalAll = true;
        
        logger.debug("fields: " + fieldNames);
        
        // Validate the input attribute
        if (contentTypeName == null || contentTypeName.isEmpty()) throw new IllegalStateException("Null content type name in attribute");
        if (fieldNames == null || fieldNames.isEmpty()) throw new IllegalStateException("Null field names in attribute");
        if (!checkFor.equalsIgnoreCase(CHECK_ALL) && !checkFor.equalsIgnoreCase(CHECK_ANY)) throw new IllegalStateException("Incorrect value in " + CHECK_FOR_ATTR + " attribute");
        
        // Names are split on commas without trimming, so "A, B" yields " B", which matches no
        // field name. A value of "," yields no names at all: ALL then returns true and ANY returns
        // false.
        String[] fieldNamesArray = fieldNames.split(",");
        
        // Get the content type for comparison
        ITypeDefinition contentType = obj.getType();
        
        // Only objects of the configured type are checked
        if (contentType.getName().equals(contentTypeName)) {
            try {
                List<IField> modifiedFields = ResourceUtil.getModifiedFields(obj);
                for (String fieldName : fieldNamesArray) {
                	logger.debug("---------------field: " + fieldName);
                	boolean found = false;
                	for (IField field : modifiedFields) {
                		logger.debug("Modified field: " + field.getName());
                		// Field names must match the names returned by getName exactly, including
                		// case.
                		if (field.getName().equals(fieldName)) {
                			if (checkFor.equalsIgnoreCase(CHECK_ANY)) {
                				// This break leaves only the inner loop. The outer loop keeps
                				// going, but once retvalAny is true it never goes back to false.
                				retvalAny = true;
                				break;
                			} else if (checkFor.equalsIgnoreCase(CHECK_ALL)) {
                				found = true;
                				break;
                			}
                		}
                	}
                	// ALL stops at the first listed field that is not among the modified fields,
                	// since the result can no longer be true.
                	if (checkFor.equalsIgnoreCase(CHECK_ALL) && (found == false)) {
                		retvalAll = false;
                		break;
                	}
                }
            } catch (Exception exp) {
                exp.printStackTrace();
                logger.error("3 returning false", exp);
                return false;
            }
        } else {
            logger.debug("5 returning false");
            return false;
        }
        logger.debug("4 returning :");
        if (checkFor.equalsIgnoreCase(CHECK_ALL)) return retvalAll;
        else if (checkFor.equalsIgnoreCase(CHECK_ANY)) return retvalAny;
        
        return false;
    }
    
    /**
     * Applies to created objects that are not folders.
     * 
     * @param evt
     * @return
     */
    public boolean isApplicable(CreateResourceEvent evt) {
    	// The logger is assigned here because evaluate uses it. evaluate must only be reached
    	// through an isApplicable overload that sets it first.
    	logger = LoggerFactory.getLogger();
    	logger.debug("DetectPropertyChangeRule:isApplicable, Create");
        IResource resource = evt.getResource();
        // Folders are skipped. Every other resource is cast to IGRCObject before it is checked.
        if (resource.isFolder())
            return false;
        else
            return evaluate((IGRCObject)resource);
        
    }

    /**
     * Applies to updated objects that are not folders.
     * 
     * @param evt
     * @return
     */
    public boolean isApplicable(UpdateResourceEvent evt) {
    	logger = LoggerFactory.getLogger();
    	logger.debug("DetectPropertyChangeRule:isApplicable, Update");
        // Update events are checked the same way as creates, against the fields the object reports
        // as modified.
        IResource resource = evt.getResource();
        if (resource.isFolder())
            return false;
        else
            return evaluate((IGRCObject)resource);
        
    }

    /**
     * The remaining event kinds keep the behaviour inherited from DefaultRule.
     */
    @Override
    public boolean isApplicable(AssociateResourceEvent event) {
        return super.isApplicable(event);
    }

    @Override
    public boolean isApplicable(DisassociateResourceEvent event) {
        return super.isApplicable(event);
    }

    @Override
    public boolean isApplicable(CopyResourceEvent event) {
        return super.isApplicable(event);
    }

    @Override
    public boolean isApplicable(DeleteResourceEvent event) {
        return super.isApplicable(event);
    }

    @Override
    public boolean isApplicable(QueryEvent event) {
        return super.isApplicable(event);
    }

    @Override
    public boolean isApplicable(SearchEvent event) {
        return super.isApplicable(event);
    }

    
    /**
     * Runs the field matching logic against a fixed sample of field names.
     * 
     * @param args
     */
    public static void main( String[] args ) {
    	
    	String fieldNames = "Fid_EncD:Title,Fid_EncD:Desc,Fid_Pmcm:CCODesc,Fid_Pmcm:ExcSTtl,Fid_Pmcm:ExcSWU,Fid_Prv:NotifctnBasis";
    	
    	// Every listed name appears here, in a different order, so the ALL check succeeds.
    	ArrayList<String> modifiedFields = new ArrayList<String>();
    	modifiedFields.add("Fid_Prv:NotifctnBasis");
    	modifiedFields.add("Fid_Pmcm:ExcSTtl");
    	modifiedFields.add("Fid_EncD:Title");
    	modifiedFields.add("Fid_Pmcm:CCODesc");
    	modifiedFields.add("Fid_EncD:Desc");
    	modifiedFields.add("Fid_Pmcm:ExcSWU");
    	
    	// Lowercase here works because the check for ALL or ANY ignores case.
    	String checkFor = "all";
    	
    	boolean retvalAny = false;
        boolean retvalAll = true;
        String[] fieldNamesArray = fieldNames.split(",");
    	
        for (String fieldName : fieldNamesArray) {
        	System.out.println("------ " + fieldName);
        	boolean found = false;
        	for (String field : modifiedFields) {
        		System.out.println("~ " + field);
        		if (field.equals(fieldName)) {
        			if (checkFor.equalsIgnoreCase("ANY")) {
        				retvalAny = true;
        				break;
        			} else if (checkFor.equalsIgnoreCase("ALL")) {
        				found = true;
        				break;
        			}
        		}
        	}
        	if (checkFor.equalsIgnoreCase("ALL") && (found == false)) {
        		retvalAll = false;
        		break;
        	}
        }
        
        // With "all", retvalAny stays false and retvalAll ends true, so this prints false and then
        // true.
        System.out.println(retvalAny);
        System.out.println(retvalAll);
        
    }

}
