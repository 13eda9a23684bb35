/*
 * Turns one IApplicationPermission into an Atom entry for the REST API. getAtomEntry fills the
 * standard Atom fields from the permission's id and name. It then appends the element from
 * getExtension, which wraps the JAXB object from getApplicationPermissionType and marshals it with
 * the marshaller inherited from BaseEntry.
 */
package com.ibm.openpages.api.rest.resource.utils;

import com.ibm.openpages.api.marshalling.ApplicationPermissionType;
import com.ibm.openpages.api.security.IApplicationPermission;

import java.util.Date;

import javax.xml.bind.JAXBElement;

import org.apache.wink.common.model.atom.AtomEntry;
import org.apache.wink.common.model.synd.SyndEntry;
import org.apache.wink.common.model.synd.SyndText;
import org.apache.wink.server.utils.LinkBuilders;
import org.w3c.dom.Element;

/**
 * Representation of an application permission entry.
 */
public class ApplicationPermissionEntry extends BaseEntry {
    
    /**
     * Set once by the constructor; every value in the entry is read from this object when
     * getAtomEntry or getExtension runs.
     */
    protected IApplicationPermission applicationPermission = null;
    
    /**
     * Construct a ApplicationPermissionEntry
     * 
     * @param applicationPermission
     * @param linkBuilders
     */
    protected ApplicationPermissionEntry(IApplicationPermission applicationPermission, LinkBuilders linkBuilders) {
        super(linkBuilders);
        this.applicationPermission = applicationPermission;
    }

    /* (non-Javadoc)
     * @see com.ibm.openpages.api.rest.resource.utils.BaseEntry#getAtomEntry()
     */
    @Override
    public AtomEntry getAtomEntry() throws Exception {
        
        // One timestamp serves as both the updated and the published time, so the two are always
        // equal and show when the entry was built, not when the permission changed.
        Date currentDate = new Date();
        SyndEntry syndEntry = new SyndEntry();      
        // The entry id is the permission id's string form after a fixed URN prefix. For a
        // permission named Admin, the summary reads "Admin Application Permission" and the title
        // reads "Application permission information Admin".
        final String applicationPermissionId = applicationPermission.getId().toString();
        syndEntry.setId("urn:com:ibm:openpages:applicationPermission:" + applicationPermissionId);
        syndEntry.setSummary(new SyndText(applicationPermission.getName() + " Application Permission"));        
        syndEntry.setTitle(new SyndText("Application permission information " + applicationPermission.getName()));
        syndEntry.setUpdated(currentDate);
        syndEntry.setPublished(currentDate);
        syndEntry.getAuthors().add(ResourceConstants.SYSTEM);     
        AtomEntry atomEntry = new AtomEntry(syndEntry);
        // The marshalled permission is added as extra markup inside the entry, after all the
        // standard Atom fields are set.
        Element extension = getExtension();
        atomEntry.getAny().add(extension);
        
        return atomEntry;
    }
    
    /**
     * Create the extension
     * 
     * @return element
     * @throws Exception
     */
    @Override
    protected Element getExtension() throws Exception {
        
        ApplicationPermissionType applicationPermissionType = getApplicationPermissionType();
        JAXBElement<ApplicationPermissionType> jaxbElement = objectFactory
            .createApplicationPermission(applicationPermissionType);
        return marshaller.marshall(jaxbElement);
    }
    
    /**
     * Get the application permission JAXB element.
     * 
     * @return the application permission specification
     */
    protected ApplicationPermissionType getApplicationPermissionType() {
        
        // Copies the description, full name, name and id; the id is stored in the same string form
        // used in the entry URN.
        ApplicationPermissionType applicationPermissionType = objectFactory.createApplicationPermissionType();
        
        applicationPermissionType.setDescription(applicationPermission.getDescription());
        applicationPermissionType.setFullName(applicationPermission.getFullName());
        applicationPermissionType.setName(applicationPermission.getName());
        applicationPermissionType.setId(applicationPermission.getId().toString());
        
        return applicationPermissionType;
    }

}
