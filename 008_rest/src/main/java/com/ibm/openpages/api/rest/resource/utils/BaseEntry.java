/*
 * Base class for the classes that turn API resources into Atom entries. Each instance keeps the
 * link builders, which may be null and which subclasses check before use, plus its own object
 * factory and extension marshaller. Subclasses supply getExtension and can call setResourceType to
 * fill the fields that every resource shares.
 */
package com.ibm.openpages.api.rest.resource.utils;

import com.ibm.openpages.api.marshalling.ObjectFactory;
import com.ibm.openpages.api.marshalling.ResourceType;
import com.ibm.openpages.api.resource.IFolder;
import com.ibm.openpages.api.resource.IResource;

import org.apache.wink.server.utils.LinkBuilders;
import org.w3c.dom.Element;

public abstract class BaseEntry implements IEntry {

    protected LinkBuilders linkBuilders;

    protected ObjectFactory objectFactory = new ObjectFactory();

    protected ExtensionMarshaller marshaller;



    protected BaseEntry(LinkBuilders linkBuilders) {

        this.linkBuilders = linkBuilders;
        marshaller = new ExtensionMarshaller();
    }



    protected abstract Element getExtension() throws Exception;



    /**
     * Copies name, description, dates, id, path and folder flag onto the given type and returns
     * it; parentFolderId stays unset when the resource has no parent folder.
     */
    protected <T extends ResourceType> T setResourceType(T resourceType, IResource resource) {

        FieldHelper fieldHelper = new FieldHelper();

        resourceType.setName(resource.getName());
        resourceType.setDescription(resource.getDescription());
        resourceType.setCreationDate(fieldHelper.getDate(resource.getCreationDate()));
        resourceType.setId(resource.getId().toString());
        resourceType.setModifiedDate(fieldHelper.getDate(resource.getModifiedDate()));

        IFolder folder = resource.getParentFolder();
        if (folder != null) {
            resourceType.setParentFolderId(folder.getId().toString());
        }

        resourceType.setPath(resource.getPath());
        resourceType.setIsFolder(resource.isFolder());

        return resourceType;
    }

    /**
     * Returns null unless a subclass overrides it.
     */
    @Override
    public <T> T getType() throws Exception {
        return null;
    }
}
