// Stand-in for the platform's file type: a file extension and MIME type.
package com.openpages.sdk.metadata;

public class FileType extends FileTypeSummary {

    public FileType(String fileExtension, String mimeType) {
        super(fileExtension, mimeType);
    }
}
