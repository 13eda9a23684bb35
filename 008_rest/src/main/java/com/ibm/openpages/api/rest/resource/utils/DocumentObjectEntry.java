/*
 * Builds the Atom entry for a document object by taking the GRC object entry from the parent class
 * and adding to it. It adds a content element typed with the document's MIME type, whose src
 * points at the file content, and an edit-media link to the same address. The media type is
 * resolved once in the constructor and reused for both. The extension adds the file type
 * definition to the fields filled by setGrcObjectType.
 */
package com.ibm.openpages.api.rest.resource.utils;

import com.ibm.openpages.api.marshalling.DocumentType;
import com.ibm.openpages.api.marshalling.FileTypeDefinitionType;
import com.ibm.openpages.api.metadata.IFileTypeDefinition;
import com.ibm.openpages.api.resource.IDocument;

import java.util.ArrayList;
import java.util.List;

import javax.ws.rs.core.MediaType;
import javax.xml.bind.JAXBElement;

import org.apache.wink.common.model.atom.AtomContent;
import org.apache.wink.common.model.atom.AtomEntry;
import org.apache.wink.common.model.synd.SyndEntry;
import org.apache.wink.common.model.synd.SyndLink;
import org.apache.wink.server.utils.LinkBuilders;
import org.w3c.dom.Element;

public class DocumentObjectEntry extends GRCObjectEntry {

    private final MediaType mediaType;



    public DocumentObjectEntry(IDocument document, LinkBuilders linkBuilders) {

        super(document, linkBuilders);
        // MediaType.valueOf throws IllegalArgumentException for a MIME type it cannot parse, so
        // such a document fails construction.
        this.mediaType = getMediatType(document);
    }

    @Override
    public AtomEntry getAtomEntry() throws Exception {

        AtomEntry entry = super.getAtomEntry();

        AtomContent atomContent = new AtomContent();
        // The content type is set even without link builders; only src depends on them.
        atomContent.setType(mediaType.toString());

        if (linkBuilders != null) {
            List<SyndLink> links = new ArrayList<>();
            // The single-link builder appends one link and returns the list, so index 0 holds the
            // content address.
            links = linkBuilders.createSingleLinkBuilder().subResource(getSubPath()).relativize(false).build(links);

            atomContent.setSrc(links.get(0).getHref());
        }

        entry.setContent(atomContent);

        return entry;
    }

    @Override
    protected void addLinks(SyndEntry syndEntry) {

        super.addLinks(syndEntry);

        if (linkBuilders != null) {
            linkBuilders.createSingleLinkBuilder().subResource(getSubPath()).rel("edit-media").relativize(false)
            .type(mediaType).build(syndEntry.getLinks());
        }
    }

    @Override
    protected Element getExtension() throws Exception {

        DocumentType documentType = objectFactory.createDocumentType();
        setDocumentType(documentType);

        JAXBElement<DocumentType> jaxbElement = objectFactory.createDocument(documentType);

        return marshaller.marshall(jaxbElement);
    }

    /**
     * Protected so that a subclass can replace how the document type is filled; here the common
     * GRC fields are filled first, then the file type definition.
     */
    protected void setDocumentType(DocumentType documentType) throws Exception {

        setGrcObjectType(documentType);

        IDocument document = (IDocument) grcObject;
        IFileTypeDefinition fileTypeDefinition = document.getFileTypeDefinition();

        FileTypeDefinitionType fileTypeDefinitionType = objectFactory.createFileTypeDefinitionType();
        fileTypeDefinitionType.setFileExtension(fileTypeDefinition.getFileExtension());
        fileTypeDefinitionType.setId(fileTypeDefinition.getId().toString());
        fileTypeDefinitionType.setMimeType(fileTypeDefinition.getMimeType());

        documentType.setFileTypeDefinition(fileTypeDefinitionType);
    }

    /**
     * For id 42 and name report.pdf this gives "42/document/report.pdf"; the name is appended
     * exactly as it is.
     */
    private String getSubPath() {

        return new StringBuilder(grcObject.getId().toString()).append("/document/").append(grcObject.getName())
                                                              .toString();
    }

    private static MediaType getMediatType(IDocument document) {

        String mimeType = document.getFileTypeDefinition().getMimeType();

        return MediaType.valueOf(mimeType);
    }
}
