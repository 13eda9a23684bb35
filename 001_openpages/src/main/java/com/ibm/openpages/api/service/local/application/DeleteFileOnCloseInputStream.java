package com.ibm.openpages.api.service.local.application;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;

/**
 * A FilterInputStream which deletes a file on close.
 */
public class DeleteFileOnCloseInputStream extends FilterInputStream {
    private final File outputFile;

    /**
     * Object constructor.
     * 
     * @param outputFile
     * @param inputStream
     * @throws IOException
     */
    public DeleteFileOnCloseInputStream(final File outputFile,
            final FileInputStream inputStream) throws IOException {

        super(inputStream);
        this.outputFile = outputFile;
    }

    /* (non-Javadoc)
     * @see java.io.FilterInputStream#close()
     */
    @Override
    public void close() throws IOException {
        // The stream is closed before the file is deleted, since an open file may not be deletable
        // on some platforms; a failed delete is ignored.
        super.close();
        if (this.outputFile != null) {
            this.outputFile.delete();
        }
    }
}
