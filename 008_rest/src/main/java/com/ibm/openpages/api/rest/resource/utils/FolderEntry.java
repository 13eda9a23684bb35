/*
 * Builds an Atom entry describing one folder. The entry id is a URN ending in the folder id, the
 * title is the folder name, and the system author constant is added. When link builders are
 * available, it adds system links plus edit, describedby, up and down links. The up link points to
 * the parent folder if there is one, and the down link points to the folder's containees feed.
 * getExtension marshals a FolderType, filled by BaseEntry.setResourceType, into an XML element
 * that is attached to the entry's foreign markup.
 */
package com.ibm.openpages.api.rest.resource.utils;

import com.ibm.openpages.api.marshalling.FolderType;
import com.ibm.openpages.api.resource.IFolder;
import com.ibm.openpages.api.rest.utils.Check;

import java.util.Date;

import javax.xml.bind.JAXBElement;

import org.apache.wink.common.internal.utils.MediaTypeUtils;
import org.apache.wink.common.model.atom.AtomEntry;
import org.apache.wink.common.model.synd.SyndEntry;
import org.apache.wink.common.model.synd.SyndText;
import org.apache.wink.server.utils.LinkBuilders;
import org.w3c.dom.Element;

public class FolderEntry extends BaseEntry {
	
	private IFolder folder;
	
	/**
	 * A null folder is rejected here so that getAtomEntry can dereference it freely. linkBuilders
	 * may still be null.
	 */
	public FolderEntry(IFolder folder, LinkBuilders linkBuilders) {
		
		super(linkBuilders);
		
		Check.checkNotNull(folder, "folder cannot be null");
		this.folder = folder;
	}
	
	@Override
	public AtomEntry getAtomEntry() throws Exception {
		
		// One timestamp taken at call time is shared, so updated and published are always equal.
		Date currentDate = new Date();
		
		String id = folder.getId().toString();
				
		SyndEntry syndEntry = new SyndEntry();
		syndEntry.setId(new StringBuilder("urn:com:ibm:openpages:folders:")
							.append(id).toString());
		syndEntry.setTitle(new SyndText(folder.getName()));
		syndEntry.setUpdated(currentDate);
		syndEntry.setPublished(currentDate);
		syndEntry.getAuthors().add(ResourceConstants.SYSTEM);
		
		// Without link builders the entry carries no links at all.
		if (linkBuilders != null) {
				
			linkBuilders.createSystemLinksBuilder()
						.subResource(id)
						.relativize(false)
						.build(syndEntry.getLinks());
			
			linkBuilders.createSingleLinkBuilder()
					.subResource(id)
					.rel("edit") 
					.relativize(false)
					.build(syndEntry.getLinks());
			
			linkBuilders.createSingleLinkBuilder()
				.subResource(id)
				.rel("describedby")
				.type(MediaTypeUtils.ATOM_ENTRY_TYPE)
				.relativize(false)
				.build(syndEntry.getLinks());
			
			IFolder parentFolder = folder.getParentFolder();
			
			// A folder without a parent gets no up link.
			if (parentFolder != null) {
				linkBuilders.createSingleLinkBuilder()
						.subResource(parentFolder.getId().toString())
						.rel("up")
						.type(MediaTypeUtils.ATOM_ENTRY_TYPE)
						.relativize(false)
						.build(syndEntry.getLinks());
			}
				
			linkBuilders.createSingleLinkBuilder()
				.subResource(new StringBuilder(id)
									.append("/containees").toString())
				.rel("down")						
				.type(MediaTypeUtils.ATOM_FEED_TYPE)
				.relativize(false)
				.build(syndEntry.getLinks());
		}
		
		AtomEntry atomEntry = new AtomEntry(syndEntry);
		
		Element extension = getExtension();
		atomEntry.getAny().add(extension);
		
		return atomEntry;
	}
	
	@Override
	protected Element getExtension() throws Exception {
		
		FolderType folderType = getFolderType();
		
		JAXBElement<FolderType> jaxbElement = objectFactory.createFolder(folderType);
		
		return marshaller.marshall(jaxbElement);
	}
	
	/**
	 * The generic resource attributes of the folder are filled in by BaseEntry.setResourceType,
	 * and its return value replaces the created object.
	 */
	private FolderType getFolderType() throws Exception {
		
		FolderType folderType = objectFactory.createFolderType();
		
		folderType = super.setResourceType(folderType, folder);

		return folderType;
	}

}
