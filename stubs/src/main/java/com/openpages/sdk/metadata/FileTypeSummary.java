// Stand-in for the platform's file type summary: a file extension and its MIME type.
package com.openpages.sdk.metadata;

import com.openpages.sdk.common.ObjectId;

import java.io.Serializable;

public class FileTypeSummary implements Serializable {

    private final FileTypeId fileTypeId;
    private final String fileExtension;
    private final String mimeType;

    public FileTypeSummary(String fileExtension, String mimeType) {
        this.fileTypeId = new FileTypeId(ObjectId.next());
        this.fileExtension = fileExtension;
        this.mimeType = mimeType;
    }

    public FileTypeId getFileTypeId() {
        return fileTypeId;
    }

    public String getFileExtension() {
        return fileExtension;
    }

    public String getMimeType() {
        return mimeType;
    }
}
