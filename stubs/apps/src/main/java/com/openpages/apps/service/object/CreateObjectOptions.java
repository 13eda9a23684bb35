// Stand-in for the platform's object creation options: parents, children, description, comment and attached file.
package com.openpages.apps.service.object;

import com.openpages.sdk.repository.ResourceId;
import java.io.InputStream;

public class CreateObjectOptions {

    private ResourceId parentObjectId;

    private ResourceId[] additionalParentObjectIds;

    private ResourceId[] childObjectIds;

    private String description;

    private String comment;

    private boolean retryIfDuplicate;

    private String folderFullPath;

    private String fileName;

    private String mimeType;

    private long fileSize;

    private InputStream fileStream;

    public ResourceId getParentObjectId() { return parentObjectId; }

    public void setParentObjectId(ResourceId parentObjectId) { this.parentObjectId = parentObjectId; }

    public ResourceId[] getAdditionalParentObjectIds() { return additionalParentObjectIds; }

    public void setAdditionalParentObjectIds(ResourceId[] ids) { this.additionalParentObjectIds = ids; }

    public ResourceId[] getChildObjectIds() { return childObjectIds; }

    public void setChildObjectIds(ResourceId[] ids) { this.childObjectIds = ids; }

    public String getDescription() { return description; }

    public void setDescription(String description) { this.description = description; }

    public String getComment() { return comment; }

    public void setComment(String comment) { this.comment = comment; }

    public boolean getRetryIfDuplicate() { return retryIfDuplicate; }

    public void setRetryIfDuplicate(boolean retryIfDuplicate) { this.retryIfDuplicate = retryIfDuplicate; }

    public void setFileInfo(String fileName, String mimeType, long fileSize, InputStream fileStream) { this.fileName = fileName; this.mimeType = mimeType; this.fileSize = fileSize; this.fileStream = fileStream; }

    public String getFileName() { return fileName; }

    public String getMimeType() { return mimeType; }

    public long getFileSize() { return fileSize; }

    public InputStream getFileStream() { return fileStream; }
    public String getFolderFullPath() {
        return folderFullPath;
    }

    public void setFolderFullPath(String folderFullPath) {
        this.folderFullPath = folderFullPath;
    }
}
