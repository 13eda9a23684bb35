/*
 * Builds the Atom entry for one association between a GRC object and a related node, which is a
 * parent or a child depending on a flag fixed at construction. getAtomEntry derives a sub-resource
 * path from the two ids and uses it for the entry id, title, summary and links. It then appends
 * the XML extension produced by getExtension. The extension marshals the node's definition ids,
 * its path and a PARENT or CHILD marker, using the inherited object factory and marshaller. Links
 * are added only when link builders were supplied.
 */
package com.ibm.openpages.api.rest.resource.utils;

import com.ibm.openpages.api.marshalling.AssociationNodeType;
import com.ibm.openpages.api.resource.IAssociationNode;
import com.ibm.openpages.api.resource.IGRCObject;
import com.ibm.openpages.api.rest.resource.TypesJsonResource;
import com.ibm.openpages.api.rest.utils.Check;

import java.util.Date;

import javax.xml.bind.JAXBElement;

import org.apache.wink.common.internal.utils.MediaTypeUtils;
import org.apache.wink.common.model.atom.AtomEntry;
import org.apache.wink.common.model.synd.SyndEntry;
import org.apache.wink.common.model.synd.SyndText;
import org.apache.wink.server.utils.LinkBuilders;
import org.w3c.dom.Element;

public class AssociationNodeEntry extends BaseEntry {

    /**
     * Shared start of the title and summary text, giving for example "AssociationNode for
     * 1234/associations/children/5678".
     */
    private static String ENTRY_TITLE = "AssociationNode";

    private final IGRCObject grcObject;

    private final IAssociationNode associationNode;

    /**
     * Selects the parents/ or children/ path segment, the parent or child link relation, and the
     * PARENT or CHILD extension value.
     */
    private final boolean isParentAssociation;



    public AssociationNodeEntry(IAssociationNode associationNode, IGRCObject grcObject, LinkBuilders linkBuilders,
            boolean isParentAssociation) {

        super(linkBuilders);

        // Both objects are required, and the checks return their argument, so a null for either
        // fails construction here rather than later in getAtomEntry.
        this.grcObject = Check.checkNotNull(grcObject, "grcObject cannot be null.");
        this.associationNode = Check.checkNotNull(associationNode, "association node cannot be null.");
        this.isParentAssociation = isParentAssociation;
    }



    @Override
    public AtomEntry getAtomEntry() throws Exception {

        // One timestamp serves as both updated and published, so the two always match; they show
        // when the entry was built, not when the association changed.
        Date currentDate = new Date();

        // For object id 1234, node id 5678 and a parent association this yields
        // "1234/associations/parents/5678"; the same string feeds the id, title, summary, system
        // links and edit link.
        String subResourcePath =
                new StringBuilder(grcObject.getId().toString()).append("/associations/")
                                                               .append(isParentAssociation ? "parents/" : "children/")
                                                               .append(associationNode.getId().toString())
                                                               .toString();

        SyndEntry syndEntry = new SyndEntry();
        syndEntry.setId(new StringBuilder("urn:com:ibm:openpages:associationNode:").append(subResourcePath).toString());

        syndEntry.setSummary(new SyndText(new StringBuilder(ENTRY_TITLE).append(" for ")
                                                                        .append(subResourcePath)
                                                                        .toString()));
        syndEntry.setTitle(new SyndText(new StringBuilder(ENTRY_TITLE).append(" for ")
                                                                      .append(subResourcePath)
                                                                      .toString()));
        syndEntry.setUpdated(currentDate);
        syndEntry.setPublished(currentDate);
        syndEntry.getAuthors().add(ResourceConstants.SYSTEM);

        // Without link builders the entry still has its id, title, dates and extension, but no
        // links.
        if (linkBuilders != null) {
            linkBuilders.createSystemLinksBuilder().subResource(subResourcePath).relativize(false)
            .build(syndEntry.getLinks());
            linkBuilders.createSingleLinkBuilder().subResource(subResourcePath).rel("edit").relativize(false)
            .build(syndEntry.getLinks());
            // The describedby link points at the node's type definition under the types resource.
            linkBuilders.createSingleLinkBuilder().resource(TypesJsonResource.class)
            .subResource(associationNode.getType().getId().toString()).rel("describedby")
            .type(MediaTypeUtils.ATOM_ENTRY_TYPE).relativize(false).build(syndEntry.getLinks());

            final String target = isParentAssociation ? ResourceConstants.LINK_RELATION_PARENT
                    : ResourceConstants.LINK_RELATION_CHILD;

            // The parent or child link and the source link are built from bare ids relative to the
            // builders' base, unlike the system and edit links, which use the full sub-resource
            // path.
            linkBuilders.createSingleLinkBuilder().subResource(associationNode.getId().toString()).rel(target)
            .type(MediaTypeUtils.ATOM_ENTRY_TYPE).relativize(false).build(syndEntry.getLinks());
            linkBuilders.createSingleLinkBuilder().subResource(grcObject.getId().toString())
            .rel(ResourceConstants.LINK_RELATION_SOURCE)
            .type(MediaTypeUtils.ATOM_ENTRY_TYPE).relativize(false).build(syndEntry.getLinks());
        }

        AtomEntry atomEntry = new AtomEntry(syndEntry);

        // getExtension marshals anew on each call, so every entry gets its own DOM element.
        Element extension = getExtension();
        atomEntry.getAny().add(extension);

        return atomEntry;
    }

    @Override
    protected Element getExtension() throws Exception {

        AssociationNodeType associationNodeType = objectFactory.createAssociationNodeType();
        associationNodeType.setAssociationDefinitionId(associationNode.getAssociationDefinition().getId().toString());
        associationNodeType.setId(associationNode.getId().toString());
        associationNodeType.setPath(associationNode.getPath());
        associationNodeType.setTypeDefinitionId(associationNode.getType().getId().toString());
        associationNodeType.setType(isParentAssociation ? "PARENT" : "CHILD");

        JAXBElement<AssociationNodeType> jaxbElement = objectFactory.createAssociationNode(associationNodeType);

        return marshaller.marshall(jaxbElement);
    }
}
