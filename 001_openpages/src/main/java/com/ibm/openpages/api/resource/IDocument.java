package com.ibm.openpages.api.resource;

import com.ibm.openpages.api.metadata.IFileTypeDefinition;

import java.io.InputStream;

/**
 * This interface represents Documents, a kind of GRC Object that carries file content.
 */
public interface IDocument extends IGRCObject {
	

	/**
	 * Gets the length (size ) of this document.
	 * @return length of the document in bytes
	 */
	long getContentLength();
	
	/**
	 * Gets the file type definition of this document.
	 * @return the file type definition
	 */
	IFileTypeDefinition getFileTypeDefinition();
	/**
	 * This method returns an InputStream of this Document.
	 * 
	 * @return Content
	 */
	InputStream getContent();

	/**
	 * Sets this document with the provided content using the given <code>InputStream</code>.
	 * @param content The InputStream to use.
	 * @param length The length.
	 */
	void setContent(InputStream content, long length );
	
	/**
	 * Sets this document with the provided content using the given <code>InputStream</code> and <code>IFileTypeDefinition</code>.
	 * @param content The InputStream to use
	 * @param length The content length to use.
	 * @param type The IFileTypeDefinition
	 */
	void setContent(InputStream content, long length, IFileTypeDefinition type);
	
	/**
	 * Sets this document with the provided content using the given byte array.
	 * @param content The content to use.
	 */
	void setContent(byte[] content);
	
	/**
	 * Sets this document with the provided content using the given byte array and <code>IFileTypeDefinition</code>.
	 * @param content The content to use.
	 * @param type The IFileTypeDefinition to use.
	 */
	void setContent(byte[] content, IFileTypeDefinition type);
}
