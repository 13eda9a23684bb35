/*
 * Turns one association definition of a type into an Atom entry. The constructor binds the
 * association to the type it was reached from. getAtomEntry sets the Atom fields and adds self,
 * describedby, parent and child links when link builders are present. It then appends the XML from
 * getExtension, which carries the association's id, min, max and enabled flag.
 */
package com.ibm.openpages.api.rest.resource.utils;

import com.ibm.openpages.api.marshalling.AssociationDefinitionType;
import com.ibm.openpages.api.metadata.IAssociationDefinition;
import com.ibm.openpages.api.metadata.ITypeDefinition;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.rest.utils.Check;

import java.util.Date;

import javax.xml.bind.JAXBElement;

import org.apache.wink.common.internal.utils.MediaTypeUtils;
import org.apache.wink.common.model.atom.AtomEntry;
import org.apache.wink.common.model.synd.SyndEntry;
import org.apache.wink.common.model.synd.SyndText;
import org.apache.wink.server.utils.LinkBuilders;
import org.apache.wink.server.utils.SingleLinkBuilder;
import org.apache.wink.server.utils.SystemLinksBuilder;
import org.w3c.dom.Element;

/**
 * Representation of an association definition entry.
 */
public class AssociationEntry extends BaseEntry {
    
    private static String ENTRY_TITLE = "Association definition";
    
    private IAssociationDefinition associationDefinition;
    /**
     * The type the association was reached from; its Id forms the first segment of the entry's
     * link path.
     */
    private ITypeDefinition type;
    
    /**
     * Construct an AssociationEntry
     * 
     * @param associationDefinition
     * @param type
     * @param linkBuilders
     */
    public AssociationEntry(IAssociationDefinition associationDefinition, ITypeDefinition type,
        LinkBuilders linkBuilders) {
        // Both definitions pass through Check.checkNotNull, and its return value is the one
        // stored. linkBuilders is not checked here, which is why getAtomEntry tests it for null.
        super(linkBuilders);
        this.associationDefinition = Check.checkNotNull(associationDefinition,
            "association definition cannot be null");
        this.type = Check.checkNotNull(type, "type cannot be null");
    }
    
    /* (non-Javadoc)
     * @see com.ibm.openpages.api.rest.resource.utils.BaseEntry#getAtomEntry()
     */
    @Override
    public AtomEntry getAtomEntry() throws Exception {
        // Title and summary hold the same text, for example "Association definition for 25" when
        // the association id's string form is 25. The entry id is then
        // urn:com:ibm:openpages:association:25.
        Date currentDate = new Date();
        String associationId = associationDefinition.getId().toString();
        SyndEntry syndEntry = new SyndEntry();
        syndEntry.setId("urn:com:ibm:openpages:association:" + associationId);
        syndEntry.setSummary(new SyndText(ENTRY_TITLE + " for " + associationId));
        syndEntry.setTitle(new SyndText(ENTRY_TITLE + " for " + associationId));
        syndEntry.setUpdated(currentDate);
        syndEntry.setPublished(currentDate);
        syndEntry.getAuthors().add(ResourceConstants.SYSTEM);
        // Links for Association
        String subResourcePath = new StringBuilder(type.getId().toString()).append("/associations/")
            .append(associationId).toString();
        
        // With a type id string of 10 and an association id of 25, the sub-resource path is
        // 10/associations/25, used for both the system links and the describedby link. When
        // linkBuilders is null, the entry is still produced, only without any links.
        if (linkBuilders != null) {
            SystemLinksBuilder systemLinksBuilder = linkBuilders.createSystemLinksBuilder().subResource(
                subResourcePath).relativize(false);
            systemLinksBuilder.build(syndEntry.getLinks());
            SingleLinkBuilder singleLinkBuilder = linkBuilders.createSingleLinkBuilder().subResource(
                subResourcePath).rel("describedby").type(
                MediaTypeUtils.ATOM_ENTRY_TYPE).relativize(false);
            singleLinkBuilder.build(syndEntry.getLinks());
            // The parent and child links are built from the Ids of the association's two ends.
            // Each is a sub-resource link with the parent or child relation and the Atom entry
            // media type.
            Id parentId = associationDefinition.getParent().getId();
            SingleLinkBuilder parentEntryLinkBuilder = linkBuilders.createSingleLinkBuilder().subResource(
                parentId.toString()).rel(ResourceConstants.LINK_RELATION_PARENT).type(
                MediaTypeUtils.ATOM_ENTRY_TYPE).relativize(false);
            parentEntryLinkBuilder.build(syndEntry.getLinks());
            Id childId = associationDefinition.getChild().getId();
            SingleLinkBuilder childEntryLinkBuilder = linkBuilders.createSingleLinkBuilder().subResource(
                childId.toString()).rel(ResourceConstants.LINK_RELATION_CHILD).type(
                MediaTypeUtils.ATOM_ENTRY_TYPE).relativize(false);
            childEntryLinkBuilder.build(syndEntry.getLinks());
        }
        
        // The extension is built and added only after all links are set, so a marshalling failure
        // throws out of getAtomEntry before any entry is returned.
        AtomEntry atomEntry = new AtomEntry(syndEntry);
        Element extension = getExtension();
        atomEntry.getAny().add(extension);
        
        return atomEntry;
    }
    
    /**
     * Get the detailed extension
     * 
     * @return
     * @throws Exception
     */
    @Override
    protected Element getExtension() throws Exception {
        
        // Only min, max, enabled and id are marshalled; the parent and child ends appear only in
        // the links.
        AssociationDefinitionType associationDefinitionType = objectFactory.createAssociationDefinitionType();
        associationDefinitionType.setMin(associationDefinition.getMin());
        associationDefinitionType.setMax(associationDefinition.getMax());
        associationDefinitionType.setEnabled(associationDefinition.isEnabled());
        associationDefinitionType.setId(associationDefinition.getId().toString());
        
        JAXBElement<AssociationDefinitionType> jaxbElement = objectFactory
            .createAssociationDefinition(associationDefinitionType);
        return marshaller.marshall(jaxbElement);
    }
    
}
