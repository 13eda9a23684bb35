package com.ibm.openpages.api.rest.resource.utils;

import com.ibm.openpages.api.marshalling.AttributeType;
import com.ibm.openpages.api.marshalling.ContentDefinitionType;
import com.ibm.openpages.api.marshalling.FieldsType;
import com.ibm.openpages.api.marshalling.FileTypeDefinitionType;
import com.ibm.openpages.api.marshalling.GrcObjectType;
import com.ibm.openpages.api.marshalling.JsonDocumentType;
import com.ibm.openpages.api.marshalling.ObjectFactory;
import com.ibm.openpages.api.metadata.IFileTypeDefinition;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.resource.IDocument;
import com.ibm.openpages.api.resource.IField;
import com.ibm.openpages.api.resource.IGRCObject;
import com.ibm.openpages.api.rest.resource.TypesJsonResource;
import com.ibm.openpages.api.rest.utils.Check;
import com.ibm.openpages.api.security.IUser;

import java.io.InputStream;
import java.util.List;

import javax.ws.rs.core.MediaType;

import org.apache.commons.io.IOUtils;
import org.apache.wink.common.model.synd.SyndLink;
import org.apache.wink.server.utils.LinkBuilders;
import org.apache.wink.server.utils.SingleLinkBuilder;
import org.apache.wink.server.utils.SystemLinksBuilder;

/**
 * Utility class for generating GRCObjects. For example: control, test, objectives, etc. 
 */
public class GRCObjectUtils 
{
    /**
     * The object all types and links default to. It is never null after construction.
     */
    protected IGRCObject grcObject;

    /**
     * Constructor for the utility.
     * 
     * @param grcObject object to describe
     */
    public GRCObjectUtils(IGRCObject grcObject)
    {
        this.grcObject = Check.checkNotNull(grcObject, "grcObject cannot be null");
    }

    /**
     * Produce a grc object type instance that can be used to generate various
     *        marshalled types for a GRCObject
     * 
     * @param factory factory to use to generate GRCObject type
     * @param grcObj not used; the type is built from the object given to the constructor
     * @return the GRCObject type
     * @throws Exception in case of error
     */
    public GrcObjectType getGRCObjectType(ObjectFactory factory, IGRCObject grcObj) throws Exception
    {
        // The factory creates an empty type that setGrcObjectType then fills, so a subclass
        // override changes the result here too.
        GrcObjectType grcObjectType = factory.createGrcObjectType();
        setGrcObjectType(factory, grcObjectType);
        return grcObjectType;
    }

    /**
     * Produce the JSON document type for a document
     * 
     * @param objectFactory jaxb object factory instance
     * @param document the document to describe
     * @param downloadURLPrefix prefix for the content download link, or null for no link
     * @return the JSON document type
     * @throws Exception in case of error
     */
    public JsonDocumentType getJsonDocumentType(final ObjectFactory objectFactory, final IDocument document, final String downloadURLPrefix) throws Exception
    {
        JsonDocumentType jsonDocumentType = new JsonDocumentType();
        // A JsonDocumentType is filled through the same setGrcObjectType, so subclass overrides
        // apply to documents as well.
        setGrcObjectType(objectFactory, jsonDocumentType);

        // The file type definition supplies the extension, id and MIME type. The MIME type is
        // reused as the content attribute type.
        IFileTypeDefinition fileTypeDef = document.getFileTypeDefinition();

        FileTypeDefinitionType fdt = objectFactory.createFileTypeDefinitionType();
        fdt.setFileExtension(fileTypeDef.getFileExtension());
        fdt.setId(fileTypeDef.getId().toString());
        fdt.setMimeType(fileTypeDef.getMimeType());

        jsonDocumentType.setFileTypeDefinition(fdt);

        AttributeType attr = new AttributeType();
        attr.setType(fileTypeDef.getMimeType());
        // Without a prefix, the content attribute has a type but no src. The name comes from the
        // constructor's object, not from the document argument. For example, prefix "P" and name
        // "a.txt" give "P/document/a.txt".
        if (downloadURLPrefix != null)
        {
            final String downloadURL = downloadURLPrefix + "/document/" + grcObject.getName();
            attr.setSrc(downloadURL);
        }

        ContentDefinitionType contentDefinitionType = new ContentDefinitionType();
        contentDefinitionType.setAttribute(attr);

        jsonDocumentType.setContentDefinition(contentDefinitionType);

        return jsonDocumentType;
    }

    /**
     * Generate type for JSON templates. 
     *  
     * @param objectFactory jaxb object factory instance
     * @param document the document whose content is included
     * @return the JSON document type
     * @throws Exception in case of error
     */
    public JsonDocumentType getJsonDocumentTemplateType(final ObjectFactory objectFactory, final IDocument document) throws Exception
    {
        // This is the template variant: there is no download link, and the content is embedded
        // instead.
        JsonDocumentType jsonDocumentType = new JsonDocumentType();
        setGrcObjectType(objectFactory, jsonDocumentType);

        IFileTypeDefinition fileTypeDef = document.getFileTypeDefinition();

        FileTypeDefinitionType fdt = objectFactory.createFileTypeDefinitionType();
        fdt.setFileExtension(fileTypeDef.getFileExtension());
        fdt.setId(fileTypeDef.getId().toString());
        fdt.setMimeType(fileTypeDef.getMimeType());

        jsonDocumentType.setFileTypeDefinition(fdt);

        AttributeType attr = new AttributeType();
        attr.setType(fileTypeDef.getMimeType());

        ContentDefinitionType contentDefinitionType = new ContentDefinitionType();

        // The content stream is read fully into a string. A document without content gets a
        // definition with only the attribute.
        InputStream contentStream = document.getContent();
        if (contentStream != null)
        {
            try
            {
                String content = IOUtils.toString(contentStream);
                contentDefinitionType.setChildren(content);
            }
            finally
            {
                contentStream.close();
            }
        }
        contentDefinitionType.setAttribute(attr);

        jsonDocumentType.setContentDefinition(contentDefinitionType);

        return jsonDocumentType;
    }

    /**
     * Copies all object properties and every field onto the type. Subclasses override this to
     * write less.
     */
    protected void setGrcObjectType(ObjectFactory objectFactory, GrcObjectType grcObjectType) throws Exception
    {
        FieldHelper fieldHelper = new FieldHelper();
        grcObjectType.setId(grcObject.getId().toString());
        grcObjectType.setName(grcObject.getName());
        // A missing parent folder or primary parent is sent as null instead of calling getId on
        // it.
        grcObjectType.setParentFolderId(grcObject.getParentFolder() == null ? null : grcObject.getParentFolder().getId().toString());
        grcObjectType.setPath(grcObject.getPath());
        grcObjectType.setDescription(grcObject.getDescription());
        grcObjectType.setTypeDefinitionId(grcObject.getType().getId().toString());
        grcObjectType.setIsCheckOut(grcObject.isCheckedOut());
        grcObjectType.setIsLocked(grcObject.isLocked());

        // Creator and modifier may be absent. When they are, their names stay unset.
        IUser creator = grcObject.getCreator();

        if (creator != null)
            grcObjectType.setCreator(creator.getName());

        IUser modifier = grcObject.getLastModifiedBy();

        if (modifier != null)
            grcObjectType.setLastModifiedBy(modifier.getName());

        grcObjectType.setCreationDate(fieldHelper.getDate(grcObject.getCreationDate()));
        grcObjectType.setModifiedDate(fieldHelper.getDate(grcObject.getModifiedDate()));
        Id parentId = grcObject.getPrimaryParent();
        grcObjectType.setPrimaryParentId(parentId == null ? null : parentId.toString());
        FieldsType fieldsType = objectFactory.createFieldsType();
        fieldHelper.getFields(grcObject.getFields(), fieldsType);
        grcObjectType.setFields(fieldsType);
    }

    /**
     * A field counts as a system field only when its name has no ":".
     */
    protected boolean isSystemField(final IField field)
    {
        if (-1 == field.getName().indexOf(":"))
            return true;
        else
            return false;
    }

    /**
     * Add links for a document, including its edit-media link. 
     * 
     * @param linkBuilders link builder
     * @param syndLinks list to add links to
     * @param type Media type (MediaTypeUtils.ATOM_ENTRY_TYPE or MediaType.APPLICATION_JSON_TYPE for ATOM entry and JSON entry respectively)
     * @param grcObject the grcObject to base links for
     */
    public void documentLinks(final LinkBuilders linkBuilders, List<SyndLink> syndLinks, final MediaType type, final IGRCObject grcObject)
    {
        // Document links are the object links plus an edit-media link. grcObjectLinks also returns
        // early on null builders, so this check only stops the edit-media link.
        grcObjectLinks(linkBuilders, syndLinks, type, grcObject);
        if (linkBuilders == null)
            return;
        SingleLinkBuilder edit = linkBuilders.createSingleLinkBuilder();
        // For example, id "12" and name "a.txt" give the subresource "12/document/a.txt".
        edit = edit.subResource(grcObject.getId().toString() + "/" + "document" + "/" + grcObject.getName());
        edit = edit.rel("edit-media");
        edit.relativize(true);
        edit.type(type);
        edit.build(syndLinks);
    }

    /**
     * Add links for a GRCObject. 
     * 
     * @param linkBuilders link builder
     * @param syndLinks list to add links to
     * @param type Media type (MediaTypeUtils.ATOM_ENTRY_TYPE or MediaType.APPLICATION_JSON_TYPE for ATOM entry and JSON entry respectively)
     * @param grcObject the grcObject to base links for
     */
    public void grcObjectLinks(final LinkBuilders linkBuilders, List<SyndLink> syndLinks, final MediaType type, final IGRCObject grcObject)
    {
        if (linkBuilders == null)
            return;

        String idString = grcObject.getId().toString();
        SystemLinksBuilder sysLinksBuilder = linkBuilders.createSystemLinksBuilder();
        sysLinksBuilder = sysLinksBuilder.subResource(idString);

        // Links here are relative (relativize true), unlike the absolute links in GRCObjectEntry.
        sysLinksBuilder = sysLinksBuilder.relativize(true);

        sysLinksBuilder.build(syndLinks);

        SingleLinkBuilder edit = linkBuilders.createSingleLinkBuilder();
        edit = edit.subResource(idString);
        edit = edit.rel("edit");
        edit.relativize(true);
        edit.build(syndLinks);

        SingleLinkBuilder typeLink = linkBuilders.createSingleLinkBuilder();

        typeLink = typeLink.resource(TypesJsonResource.class);

        typeLink = typeLink.subResource(grcObject.getType().getId().toString());
        typeLink = typeLink.rel("describedby");
        // The caller's media type is used for the type and association links, so the same method
        // serves both Atom and JSON entries.
        typeLink = typeLink.type(type);
        typeLink = typeLink.relativize(true);
        typeLink.build(syndLinks);

        // Association links are added only when there is at least one parent or child. Each side
        // link depends only on its own side.
        boolean hasParents = grcObject.getParents().size() > 0;
        boolean hasChildren = grcObject.getChildren().size() > 0;

        if (hasParents || hasChildren)
        {
            SingleLinkBuilder allAssociationsLink = linkBuilders.createSingleLinkBuilder();
            allAssociationsLink = allAssociationsLink.subResource(idString + "/" + "associations");
            allAssociationsLink = allAssociationsLink.rel(ResourceConstants.LINK_RELATION_ASSOCIATIONS);
            allAssociationsLink = allAssociationsLink.type(type);
            allAssociationsLink.relativize(true);
            allAssociationsLink.build(syndLinks);
        }

        if (hasParents)
        {
            SingleLinkBuilder parentAssociationsLink = linkBuilders.createSingleLinkBuilder();
            parentAssociationsLink = parentAssociationsLink.subResource(idString + "/" + "associations" + "/" + "parents");
            parentAssociationsLink = parentAssociationsLink.rel(ResourceConstants.LINK_RELATION_PARENT);
            parentAssociationsLink = parentAssociationsLink.type(type);
            parentAssociationsLink.relativize(true);
            parentAssociationsLink.build(syndLinks);
        }

        if (hasChildren)
        {
            SingleLinkBuilder childAssociationsLink = linkBuilders.createSingleLinkBuilder();
            childAssociationsLink = childAssociationsLink.subResource(idString + "/" + "associations" + "/" + "children");
            childAssociationsLink = childAssociationsLink.rel(ResourceConstants.LINK_RELATION_CHILD);
            childAssociationsLink = childAssociationsLink.type(type);
            childAssociationsLink.relativize(true);
            childAssociationsLink.build(syndLinks);
        }
    }

}
