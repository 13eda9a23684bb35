package com.ibm.openpages.api.rest.resource.utils;

import com.ibm.openpages.api.marshalling.ApplicationPermissionType;
import com.ibm.openpages.api.marshalling.ObjectFactory;
import com.ibm.openpages.api.security.IApplicationPermission;

/**
 * Builds the JAXB representation of an application permission
 */
public class ApplicationPermissionUtils {
    
    protected IApplicationPermission applicationPermission = null;
    
    /**
     * Construct a ApplicationPermissionUtils
     * @param applicationPermission application permission 
     */
    public ApplicationPermissionUtils(IApplicationPermission applicationPermission) {
        // The permission is stored as given. getApplicationPermissionType dereferences it, so it
        // must be non-null by then.
        this.applicationPermission = applicationPermission;
    }   
    
    /**
     * Get the application permission JAXB element.
     * @param objectFactory objectFactory
     * @return the application permission specification
     */
    public ApplicationPermissionType getApplicationPermissionType(ObjectFactory objectFactory) {   
        
        // The caller supplies the ObjectFactory. This mapping matches
        // ApplicationPermissionEntry.getApplicationPermissionType, so keep both in step.
        ApplicationPermissionType applicationPermissionType = objectFactory.createApplicationPermissionType();
        
        applicationPermissionType.setDescription(applicationPermission.getDescription());
        applicationPermissionType.setFullName(applicationPermission.getFullName());
        applicationPermissionType.setName(applicationPermission.getName());
        applicationPermissionType.setId(applicationPermission.getId().toString());
        
        return applicationPermissionType;
    }

}
