package com.ibm.openpages.api.metadata;

/**
 * Definition of the IFileTypeDefinition interface.
 * A class implemented from this interface
 * provides the definition of a File Type.
 * All FileTypes are configured outside of the
 * scope of the API and for the most part
 * cannot be changed via the API.
 *
 *
 */
public interface IFileTypeDefinition {

    /**
     * Retrieves the extension for this file type.
     * @return
     */
    public String getFileExtension() ;

    /**
     * Retrieves the mime type for this file type.
     * @return
     */
    public String getMimeType() ;

    /**
     * Retrieves the ID of this file type.
     * @return
     */
    public Id getId() ;
}
