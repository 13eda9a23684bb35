/*
 * Turns one GRC object into an Atom entry for the REST layer. getAtomEntry fills the standard Atom
 * fields and calls addLinks to attach absolute links for the object, its edit URI, its type
 * description and its associations. It then appends an XML extension built by getExtension.
 * getExtension fills a marshalling GrcObjectType through setGrcObjectType and marshals it with the
 * factory and marshaller inherited from BaseEntry. Subclasses override setGrcObjectType to change
 * which data is sent.
 */
package com.ibm.openpages.api.rest.resource.utils;

import com.ibm.openpages.api.marshalling.FieldsType;
import com.ibm.openpages.api.marshalling.GrcObjectType;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.resource.IField;
import com.ibm.openpages.api.resource.IGRCObject;
import com.ibm.openpages.api.rest.resource.TypesJsonResource;
import com.ibm.openpages.api.rest.utils.Check;

import java.util.Date;

import javax.xml.bind.JAXBElement;

import org.apache.wink.common.internal.utils.MediaTypeUtils;
import org.apache.wink.common.model.atom.AtomEntry;
import org.apache.wink.common.model.synd.SyndEntry;
import org.apache.wink.common.model.synd.SyndText;
import org.apache.wink.server.utils.LinkBuilders;
import org.apache.wink.server.utils.SingleLinkBuilder;
import org.apache.wink.server.utils.SystemLinksBuilder;
import org.w3c.dom.Element;

/**
 * Class provides extended support for working with GRCObject results.
 * A GRCObject can be a child of a folder or control, risk, test, etc. 
 */
public class GRCObjectEntry extends BaseEntry 
{
	/**
	 * The object being described. The constructor rejects null, so every method here may
	 * dereference it.
	 */
	protected IGRCObject grcObject;
	
	/**
	 * Constructor for the Entry.
	 * An entry describes one GRCObject and provides links to other related resources for this GRCObject.
	 * 
	 * @param grcObject  object to describe
	 * @param linkBuilders link builder to generate links to other resources
	 */
	public GRCObjectEntry(IGRCObject grcObject, LinkBuilders linkBuilders) 
	{
		// Link builders may be null; addLinks then adds no links.
		super(linkBuilders);
		this.grcObject = Check.checkNotNull(grcObject, "grcObject cannot be null");
	}

	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.rest.resource.utils.BaseEntry#getAtomEntry()
	 */
	@Override
	public AtomEntry getAtomEntry() throws Exception  
	{
		// One timestamp serves as both the updated and the published time, so both show when the
		// entry was built, not the object's creation or modification dates.
		Date currentDate = new Date();				
        SyndEntry syn = new SyndEntry();
        String idString = grcObject.getId().toString();
        // For example, an object whose id prints as 123 gets the Atom id
        // urn:com:ibm:openpages:grcObject:123.
        syn.setId("urn:com:ibm:openpages:grcObject:" + idString);
        syn.setTitle(new SyndText(grcObject.getName()));
        String description = grcObject.getDescription();
        
        // The summary is left unset when the object has no description, rather than sent empty.
        if (description != null)
        	syn.setSummary(new SyndText(description));
        	
        syn.setUpdated(currentDate);
        syn.setPublished(currentDate);
        syn.getAuthors().add(ResourceConstants.SYSTEM);
        // Links go into the SyndEntry before it is wrapped, so they are part of what the AtomEntry
        // is built from.
        addLinks(syn);
        
        AtomEntry atomEntry = new AtomEntry(syn);
        Element ext = getExtension();
        // The marshalled GrcObjectType is added as an extra element after the standard Atom
        // content.
        atomEntry.getAny().add(ext);
		return atomEntry;
	}
	
	protected Element getExtension() throws Exception 
	{
		GrcObjectType grcObjectType = objectFactory.createGrcObjectType();
		// The type must be filled before it is wrapped in the JAXBElement and marshalled. A
		// subclass override of setGrcObjectType changes the payload here.
		setGrcObjectType(grcObjectType);
		JAXBElement<GrcObjectType> objectType = objectFactory.createGrcObject(grcObjectType);
		return marshaller.marshall(objectType);
	}
	
	protected void setGrcObjectType(GrcObjectType grcObjectType) throws Exception
	{
		FieldHelper fieldHelper = new FieldHelper();		
		// The shared resource fields come from the base class. Its return value replaces the local
		// reference, so the setters below act on whatever object it returns.
		grcObjectType = super.setResourceType(grcObjectType, grcObject);
		grcObjectType.setTypeDefinitionId(grcObject.getType().getId().toString());
		grcObjectType.setIsCheckOut(grcObject.isCheckedOut());
		grcObjectType.setIsLocked(grcObject.isLocked());
		Id parentId = grcObject.getPrimaryParent();
		// An object without a primary parent sends a null primary parent id.
		grcObjectType.setPrimaryParentId(parentId == null ? null : parentId.toString());
		FieldsType fieldsType = objectFactory.createFieldsType();
		// FieldHelper converts the object's fields and appends them to fieldsType.
		fieldHelper.getFields(grcObject.getFields(), fieldsType);
		grcObjectType.setFields(fieldsType);
		// Creator and last modifier are optional, and their names are copied only when they are
		// present.
		if (grcObject.getCreator() != null)
			grcObjectType.setCreator(grcObject.getCreator().getName());
		if (grcObject.getLastModifiedBy() != null)
			grcObjectType.setLastModifiedBy(grcObject.getLastModifiedBy().getName());
		grcObjectType.setCreationDate(fieldHelper.getDate(grcObject.getCreationDate()));
		grcObjectType.setModifiedDate(fieldHelper.getDate(grcObject.getModifiedDate()));
	}	
	
	/**
	 * A field counts as a system field when its name has no colon. The name Description gives
	 * true, and A:B gives false.
	 */
	protected boolean isSystemField(IField field) 
	{
		if (-1 == field.getName().indexOf(":"))
			return true;
		else
			return false;
	}
	
	protected void addLinks(SyndEntry syndEntry) 
	{
		// An entry built without link builders, such as a template entry, carries no links.
		if (linkBuilders == null)
			return;
		
		String idString = grcObject.getId().toString();
		SystemLinksBuilder sysLinksBuilder = linkBuilders.createSystemLinksBuilder();
		sysLinksBuilder = sysLinksBuilder.subResource(idString);
		
		// relativize(false) makes each link built in this method absolute.
		sysLinksBuilder = sysLinksBuilder.relativize(false);		

		sysLinksBuilder.build(syndEntry.getLinks());
		
		SingleLinkBuilder edit = linkBuilders.createSingleLinkBuilder();
		edit = edit.subResource(idString);
		// The edit link points at the same sub-resource under the object's id as the system links.
		edit = edit.rel("edit");
		edit.relativize(false);
		edit.build(syndEntry.getLinks());		
		
		SingleLinkBuilder typeLink = linkBuilders.createSingleLinkBuilder();
		
		// The type link is rooted at TypesJsonResource, not at the current resource, and ends with
		// the object's type definition id.
		typeLink = typeLink.resource(TypesJsonResource.class);
		
		typeLink = typeLink.subResource(grcObject.getType().getId().toString());
		typeLink = typeLink.rel("describedby");
		typeLink = typeLink.type(MediaTypeUtils.ATOM_ENTRY_TYPE);
		typeLink = typeLink.relativize(false);
		typeLink.build(syndEntry.getLinks());
		
		// The association links depend on both lists. An object with parents but no children gets
		// the associations and parents links but no children link; an object with neither gets
		// none of the three.
		boolean hasParents = grcObject.getParents().size() > 0;
		boolean hasChildren = grcObject.getChildren().size() > 0;
		
		if (hasParents || hasChildren)
		{
			SingleLinkBuilder allAssociationsLink = linkBuilders.createSingleLinkBuilder();
			// Paths are appended under the current resource. For id 123 this gives
			// 123/associations, and the blocks below give 123/associations/parents and
			// 123/associations/children.
			allAssociationsLink = allAssociationsLink.subResource(idString + "/" + "associations");
			allAssociationsLink = allAssociationsLink.rel(ResourceConstants.LINK_RELATION_ASSOCIATIONS);
			allAssociationsLink = allAssociationsLink.type(MediaTypeUtils.ATOM_FEED_TYPE);
			allAssociationsLink.relativize(false);
			allAssociationsLink.build(syndEntry.getLinks());
		}
		
		if (hasParents)
		{
			SingleLinkBuilder parentAssociationsLink = linkBuilders.createSingleLinkBuilder();
			parentAssociationsLink = parentAssociationsLink.subResource(idString + "/" + "associations" + "/" + "parents");
			parentAssociationsLink = parentAssociationsLink.rel(ResourceConstants.LINK_RELATION_PARENT);
			parentAssociationsLink = parentAssociationsLink.type(MediaTypeUtils.ATOM_FEED_TYPE);
			parentAssociationsLink.relativize(false);
			parentAssociationsLink.build(syndEntry.getLinks());
		}
		
		if (hasChildren)
		{
			SingleLinkBuilder childAssociationsLink = linkBuilders.createSingleLinkBuilder();
			childAssociationsLink = childAssociationsLink.subResource(idString + "/" + "associations" + "/" + "children");
			childAssociationsLink = childAssociationsLink.rel(ResourceConstants.LINK_RELATION_CHILD);
			childAssociationsLink = childAssociationsLink.type(MediaTypeUtils.ATOM_FEED_TYPE);
			childAssociationsLink.relativize(false);
			childAssociationsLink.build(syndEntry.getLinks());
		}
	}

}
