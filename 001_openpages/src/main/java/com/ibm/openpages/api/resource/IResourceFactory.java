package com.ibm.openpages.api.resource;

import com.ibm.openpages.api.metadata.IFileTypeDefinition;
import com.ibm.openpages.api.metadata.ITypeDefinition;

/**
 * This interface contains the factory methods used to instantiate resources.
 */
public interface IResourceFactory {
	
	/**
	 * Instantiates a new IFolder object
	 * @param name New folder name
	 * @param parentFolder Parent IFolder
	 * @return IFolder
	 */
	IFolder createFolder(String name, IFolder parentFolder);
	
	/**
	 * Instantiates a new IGRCObject with its name and type definition.
	 * 
	 * @param name New IGRCObject's name
	 * @param type New IGRCObject's type
	 * @return IGRCObject
	 */

	IGRCObject createGRCObject(String name, ITypeDefinition type);

	/**
	 * Instantiates a new, auto-named IGRCObject with its type definition.
	 * 
	 * @param type New IGRCObject's type
	 * @return IGRCObject
	 */
	IGRCObject createAutoNamedGRCObject(ITypeDefinition type);
	
	/**
	 * Instantiates a new {@link IDocument} with its name and type definition
	 * @param name New IDocument 's name
	 * @param type New IDocument 's type
	 * @param documentType New IDocument 's file type
	 * @return IDocument
	 */
	IDocument createDocument(String name, ITypeDefinition type, IFileTypeDefinition documentType);
}
