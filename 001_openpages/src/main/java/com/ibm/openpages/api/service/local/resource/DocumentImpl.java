/*
 * Wraps a repository resource as a document whose file bytes are loaded lazily and can be replaced
 * in memory. The first constructor links the document to a file location, and getContent reads the
 * bytes from it on the first call. The second constructor uses the current reporting period and
 * sets no location, so getContent returns null until a setContent call supplies a stream. Every
 * setContent overload funnels into the stream-and-length one, which marks the content as modified.
 * getResource then writes the current file type and length back onto the resource before handing
 * it to the superclass.
 */
package com.ibm.openpages.api.service.local.resource;

import com.ibm.openpages.api.Check;
import com.ibm.openpages.api.OpenPagesException;
import com.ibm.openpages.api.configuration.IReportingPeriod;
import com.ibm.openpages.api.metadata.IFileTypeDefinition;
import com.ibm.openpages.api.metadata.ITypeDefinition;
import com.ibm.openpages.api.resource.IDocument;
import com.ibm.openpages.api.service.local.Helper;
import com.ibm.openpages.api.service.local.configuration.CurrentReportingPeriodImpl;
import com.openpages.sdk.metadata.FileTypeId;
import com.openpages.sdk.repository.FileLocation;
import com.openpages.sdk.repository.Resource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class DocumentImpl extends GRCObjectImpl implements IDocument {

	/**
	 * Not final: the setContent overloads that take a type replace it, and getResource writes
	 * whatever is current onto the resource.
	 */
	private IFileTypeDefinition fileTypeDefinition;

	private FileLocation fileLocation;

	/**
	 * Cached stream, filled either by the first read from fileLocation or by setContent. Later
	 * getContent calls return this same instance, so bytes a caller has already consumed are not
	 * re-read.
	 */
	private InputStream contentStream;
	/**
	 * Starts from the latest version's recorded length, or 0 when there is no version. setContent
	 * overwrites it with the caller's value, which is not compared with the stream.
	 */
	private long contentLength;
	/**
	 * Set by every setContent path and never cleared in this class; isContentModified reports it.
	 */
	private boolean newContent = false;

	DocumentImpl(Resource resource, ITypeDefinition typeDefinition, IReportingPeriod reportingPeriod, IFileTypeDefinition fileTypeDefinition, FileLocation fileLocation,
	             ResourceServiceImpl resourceService) {
		super(resource, typeDefinition, reportingPeriod, resourceService);

		Check.checkNotNull(fileTypeDefinition, "fileTypeDefinition cannot be null.");
		Check.checkNotNull(fileLocation, "fileLocation cannot be null.");

		this.fileTypeDefinition = fileTypeDefinition;
		this.fileLocation = fileLocation;
		// A resource with no version yet gets length 0.
		if (resource.getLatestVersion() != null) {
			this.contentLength = resource.getLatestVersion().getContentLength();
		} else {
			this.contentLength = 0;
		}
	}

	DocumentImpl(Resource resource, ITypeDefinition typeDefinition, IFileTypeDefinition fileTypeDefinition, ResourceServiceImpl resourceService) {
		super(resource, typeDefinition, new CurrentReportingPeriodImpl(), resourceService);

		Check.checkNotNull(fileTypeDefinition, "fileTypeDefinition cannot be null.");

		this.fileTypeDefinition = fileTypeDefinition;
		// With no location, getContent cannot read stored bytes and returns only what setContent
		// supplied, or null.
		this.fileLocation = null;
		if (resource.getLatestVersion() != null) {
			this.contentLength = resource.getLatestVersion().getContentLength();
		} else {
			this.contentLength = 0;
		}
	}

	@Override
	public long getContentLength() {
		return contentLength;
	}

	@Override
	public IFileTypeDefinition getFileTypeDefinition() {
		return fileTypeDefinition;
	}

	@Override
	public InputStream getContent() {
		// Reads at most once, and only if no content has been set. After setContent the stored
		// file is never read.
		if (contentStream == null && fileLocation != null) {
			try {
				// The whole file is buffered in memory and wrapped in a byte-array stream, so the
				// returned stream holds a full copy of the bytes.
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				fileLocation.read(out);
				contentStream = new ByteArrayInputStream(out.toByteArray());
			} catch (Exception e) {
				// Any read failure is rethrown with the resource id, and contentStream stays null,
				// so the next call tries again.
				throw new OpenPagesException("failed to get content for document id: " + resource.getResourceId(), e);
			}
		}

		return contentStream;
	}

	@Override
	public void setContent(InputStream contentStream, long contentLength) {
		Check.checkNotNull(contentStream, "contentStream cannot be null.");
		this.contentStream = contentStream;
		this.contentLength = contentLength;
		newContent = true;
	}

	@Override
	public void setContent(InputStream contentStream, long contentLength, IFileTypeDefinition fileTypeDefinition) {
		Check.checkNotNull(contentStream, "contentStream cannot be null.");
		Check.checkNotNull(fileTypeDefinition, "fileTypeDefinition cannot be null.");

		// Delegating first runs the same null check and sets the same modified flag. The type is
		// replaced only after both arguments pass.
		setContent(contentStream, contentLength);
		this.fileTypeDefinition = fileTypeDefinition;
	}

	@Override
	public void setContent(byte[] content) {
		Check.checkNotNull(content, "content cannot be null.");

		// The length comes from the array; for example, a 3-byte array records contentLength 3.
		setContent(new ByteArrayInputStream(content), content.length);
	}

	@Override
	public void setContent(byte[] content, IFileTypeDefinition fileTypeDefinition) {
		Check.checkNotNull(content, "content cannot be null.");
		Check.checkNotNull(fileTypeDefinition, "fileTypeDefinition cannot be null.");

		setContent(content);
		this.fileTypeDefinition = fileTypeDefinition;
	}

	public boolean isContentModified() {
		return this.newContent;
	}

	@Override
	public Resource getResource() {
		IFileTypeDefinition fileType = getFileTypeDefinition();
		// Converts the API id to the SDK file type id and sets it on the shared resource object in
		// place, so each call writes the current type.
		FileTypeId fileTypeId = Helper.convert(FileTypeId.class, fileType.getId());

		resource.setFileTypeId(fileTypeId);

		long contentLength = getContentLength();
		// Without a latest version there is nowhere to store the length, and it is dropped.
		if (resource.getLatestVersion() != null) {
			resource.getLatestVersion().setContentLength(contentLength);
		}

		return super.getResource();
	}


	@Override
	public String getName() {
		return this.resource.getName();
	}
}
