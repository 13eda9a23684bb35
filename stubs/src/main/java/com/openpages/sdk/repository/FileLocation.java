// Stand-in for the platform's FileLocation: where the content of a file version is kept; reads it out.
package com.openpages.sdk.repository;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;

public class FileLocation implements Serializable {

    private final ResourceId resourceId;
    private final VersionId versionId;
    private final byte[] content;

    FileLocation(ResourceId resourceId, VersionId versionId, byte[] content) {
        this.resourceId = resourceId;
        this.versionId = versionId;
        this.content = content;
    }

    public ResourceId getResourceId() {
        return resourceId;
    }

    public VersionId getVersionId() {
        return versionId;
    }

    public long getLength() {
        return content.length;
    }

    /** Writes the content to the stream. */
    public void read(OutputStream out) throws IOException {
        out.write(content);
    }
}
