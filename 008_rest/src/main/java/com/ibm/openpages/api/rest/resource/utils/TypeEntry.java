/*
 * Renders an ITypeDefinition as an Atom entry whose extension is the definition marshalled as a
 * TypeDefinitionType. getAtomEntry sets the metadata and links, then calls getExtension, which
 * builds the type through getTypeDefinitionType and marshals it with the inherited factory and
 * marshaller. Links are added only when linkBuilders is set, and the association links depend on
 * whether the definition has parent or child associations.
 */
package com.ibm.openpages.api.rest.resource.utils;

import com.ibm.openpages.api.marshalling.TypeDefinitionType;
import com.ibm.openpages.api.metadata.ITypeDefinition;
import com.ibm.openpages.api.rest.utils.Check;

import java.util.Date;

import javax.xml.bind.JAXBElement;

import org.apache.wink.common.internal.utils.MediaTypeUtils;
import org.apache.wink.common.model.atom.AtomEntry;
import org.apache.wink.common.model.synd.SyndEntry;
import org.apache.wink.common.model.synd.SyndText;
import org.apache.wink.server.utils.LinkBuilders;
import org.w3c.dom.Element;

public class TypeEntry extends BaseEntry {

	protected ITypeDefinition typeDefinition = null;

	public TypeEntry(ITypeDefinition typeDefinition, LinkBuilders linkBuilder) {
		super(linkBuilder);
		
		this.typeDefinition = Check.checkNotNull(typeDefinition, "typeDefinition cannot be null.");
	}
	
	@Override
	public AtomEntry getAtomEntry() throws Exception {
		final Date now = new Date();
		final SyndEntry entry = new SyndEntry();
		// The id string is reused for the URN and as the sub-resource path of every link below; a
		// null id throws NullPointerException here.
		final String objectId = typeDefinition.getId().toString();
		
		entry.setId("urn:com:ibm:openpages:type:" + objectId);
		entry.setSummary(new SyndText(typeDefinition.getName() + " Type"));
		entry.setTitle(new SyndText("Type definition for " + typeDefinition.getName()));
		entry.setUpdated(now);
		entry.setPublished(now);
		
		entry.getAuthors().add(ResourceConstants.SYSTEM);
		
		
		// Without link builders the entry is still produced, just with no links at all.
		if (linkBuilders != null)
		{
			linkBuilders.createSystemLinksBuilder().subResource(objectId)
			.relativize(false).build(entry.getLinks());
			
			// Points at the same sub-resource as the system links but as a describedby link typed
			// as an Atom entry.
			linkBuilders.createSingleLinkBuilder().subResource(objectId)
			.rel("describedby").type(MediaTypeUtils.ATOM_ENTRY_TYPE).relativize(false).build(entry.getLinks());
			
			// Only emptiness matters here; each association list is fetched once and its size is
			// not used further.
			boolean	hasParentAssociations = (this.typeDefinition.getParentAssociations().size() > 0) ? true : false;
			boolean	hasChildrenAssociations = (this.typeDefinition.getChildrenAssociations().size() > 0) ? true : false;
			
			// Example: a type with parent associations and no children gets the associations link
			// plus the parents link, two links in all; a type with neither gets no association
			// links.
			if ( hasParentAssociations || hasChildrenAssociations)
			{
				// Add link to associations
				linkBuilders.createSingleLinkBuilder().subResource(objectId + "/associations")
				.rel(ResourceConstants.LINK_RELATION_ASSOCIATIONS).type(MediaTypeUtils.ATOM_FEED_TYPE).relativize(false).build(entry.getLinks());
				
				
				if ( hasParentAssociations ) {
					// Add link to parent associations
					linkBuilders.createSingleLinkBuilder().subResource(objectId + "/associations/parents")
					.rel(ResourceConstants.LINK_RELATION_ASSOCIATIONS).type(MediaTypeUtils.ATOM_FEED_TYPE).relativize(false).build(entry.getLinks());
				}
				if ( hasChildrenAssociations) {
					// Add link to children associations
					linkBuilders.createSingleLinkBuilder().subResource(objectId + "/associations/children")
					.rel(ResourceConstants.LINK_RELATION_ASSOCIATIONS).type(MediaTypeUtils.ATOM_FEED_TYPE).relativize(false).build(entry.getLinks());	
				}
			}
		}
		
		
		AtomEntry atomEntry = new AtomEntry(entry);
		Element elem = this.getExtension();
		
		atomEntry.getAny().add(elem);
		return atomEntry;
	}	
	
	/**
	 * Copies the definition's text properties and turns both ids into strings, so a null id or
	 * root folder id throws NullPointerException.
	 */
	protected TypeDefinitionType getTypeDefinitionType() {
		TypeDefinitionType td = objectFactory.createTypeDefinitionType();
		
		td.setDescription(this.typeDefinition.getDescription());
		td.setJspPath(this.typeDefinition.getJspPath());
		td.setLocalizedLabel(this.typeDefinition.getLocalizedLabel());
		td.setName(this.typeDefinition.getName());
		td.setRootFolderPath(this.typeDefinition.getRootFolderPath());
		
		// handle the ids
		td.setId(this.typeDefinition.getId().toString());
		td.setRootFolderId(this.typeDefinition.getRootFolderId().toString());
		
		return td;
	}

	/**
	 * @see com.ibm.openpages.api.rest.resource.utils.BaseEntry#getExtension()
	 */
	@Override
	protected Element getExtension() throws Exception {
		// build the root object
		final TypeDefinitionType td = getTypeDefinitionType();
		// Wraps the type in its root element so the marshaller can emit a named XML element.
		final JAXBElement<TypeDefinitionType> element = objectFactory.createTypeDefinition(td);
		
		// create the object
		return marshaller.marshall(element);
	}
}
