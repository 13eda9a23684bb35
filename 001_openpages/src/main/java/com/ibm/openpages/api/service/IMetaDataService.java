package com.ibm.openpages.api.service;

import com.ibm.openpages.api.metadata.IFieldDefinition;
import com.ibm.openpages.api.metadata.IFileTypeDefinition;
import com.ibm.openpages.api.metadata.ITypeDefinition;
import com.ibm.openpages.api.metadata.Id;

import java.util.List;

/**
 * The <code>IMetaDataService</code> object provides access to metadata objects in the system.
 */
public interface IMetaDataService {

    /**
     * Returns a list of all top-level type definitions.
     * 
     * @return a list of all top-level type definitions.
     */
    List<ITypeDefinition> getTypes();

    /**
     * Returns the metadata for the type identified by the given Id.
     * 
     * @param typeId the unique Id for the type to be found.
     * @return an object representing the Type definition or <code>null</code> if none was found.
     */
    ITypeDefinition getType(Id typeId);

    /**
     * Returns the metadata for the field identified by the given Id.
     * 
     * @param fieldId the unique Id for the field to be found.
     * @return an object representing the Field definition or <code>null</code> if none was found.
     */
    IFieldDefinition getField(Id fieldId);

    /**
     * Returns the metadata for the type identified by the given name.
     * 
     * @param typeName the name of the type to be found.
     * @return an object representing the Type definition or <code>null</code> if none was found.
     */
    ITypeDefinition getType(String typeName);

    /**
     * Returns the metadata for the field in the type identified by the given name.
     * 
     * @param fieldPath the path (type.field) of the field to be found.
     * @return an object representing the Field definition or <code>null</code> if none was found.
     */
    IFieldDefinition getField(String fieldPath);

    /**
     * Returns the metadata for the file type identified by the given file extension.
     * 
     * @param extension the file extension of the file type to be found.
     * @return an object representing the file type definition or <code>null</code> if none was found.
     */
    IFileTypeDefinition getFileType(String extension);
    
    /**
     * Returns the metadata for the file type identified by the given mime type.
     * 
     * @param fileTypeMimeType the mime type of the file type to be found
     * @return an object representing the file type definition or <code>null</code> if none was found.
     */
    IFileTypeDefinition getFileTypeByMimeType(String fileTypeMimeType);
    
    /**
     * Returns the metadata for the file type identified by the given Id.
     * 
     * @param fileTypeId the unique Id for the file type to be found
     * @return an object representing the file type definition or <code>null</code> if none was found.
     */
    IFileTypeDefinition getFileType(Id fileTypeId);

    /**
     * Returns the metadata for the file type identified by the given extension and mime type.
     * 
     * @param extension the file extension to be found.
     * @param mimeType the mime type of the file type to be found.
     * 
     * @return an object representing the file type definition or <code>null</code> if none was found.
     */
    IFileTypeDefinition getFileType(String extension, String mimeType);

}
