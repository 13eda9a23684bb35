// Stand-in for the platform's object type summary: id, name, kind, category and root folder of an object type.
package com.openpages.sdk.metadata;

import com.openpages.sdk.common.ObjectId;
import com.openpages.sdk.repository.ResourceId;

import java.io.Serializable;

/** Type codes: 1 a file (document) type, 2 an object type without content. */
public class ContentTypeSummary implements Serializable {

    private final ContentTypeId contentTypeId;
    private String name;
    private String description;
    private int type = 2;
    private int categoryId;
    private String rootFolderPath;
    private ResourceId rootFolderId;

    public ContentTypeSummary() {
        this.contentTypeId = new ContentTypeId(ObjectId.next());
    }

    public ContentTypeId getContentTypeId() {
        return contentTypeId;
    }

    /** The same id as getContentTypeId. */
    public ObjectId getObjectId() {
        return contentTypeId;
    }

    public String getName() {
        return name;
    }

    void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    void setDescription(String description) {
        this.description = description;
    }

    public int getType() {
        return type;
    }

    void setType(int type) {
        this.type = type;
    }

    public int getCategoryId() {
        return categoryId;
    }

    void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    /** The path of the folder under which objects of this type are kept. */
    public String getRootFolderPath() {
        return rootFolderPath;
    }

    void setRootFolderPath(String rootFolderPath) {
        this.rootFolderPath = rootFolderPath;
    }

    public ResourceId getRootFolderId() {
        if (rootFolderId == null && rootFolderPath != null) {
            rootFolderId = com.openpages.sdk.repository.RepositoryStore.getInstance().ensureFolder(rootFolderPath);
        }
        return rootFolderId;
    }

    /** Set by the repository once it has made the type's root folder. */
    public void setRootFolderId(ResourceId rootFolderId) {
        this.rootFolderId = rootFolderId;
    }
}
