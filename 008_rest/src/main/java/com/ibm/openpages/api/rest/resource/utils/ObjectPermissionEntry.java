/*
 * Wraps an IObjectPermission as an Atom feed entry: getAtomEntry builds the entry metadata, then
 * calls getExtension, which fills an ObjectPermissionType through getPermissionType and marshals
 * it into a DOM element attached to the entry. The objectFactory and marshaller it uses are
 * inherited state, so the superclass constructor must have run before either method is called.
 */
package com.ibm.openpages.api.rest.resource.utils;

import com.ibm.openpages.api.marshalling.ObjectPermissionType;
import com.ibm.openpages.api.security.IObjectPermission;

import java.util.Date;

import javax.xml.bind.JAXBElement;

import org.apache.wink.common.model.atom.AtomEntry;
import org.apache.wink.common.model.synd.SyndEntry;
import org.apache.wink.common.model.synd.SyndText;
import org.apache.wink.server.utils.LinkBuilders;
import org.w3c.dom.Element;

public class ObjectPermissionEntry extends BaseEntry
{
	protected IObjectPermission objectPermission = null;
	
	protected ObjectPermissionEntry(
					IObjectPermission objectPermission,
					LinkBuilders linkBuilders)
	{
		super(linkBuilders);
		
		this.objectPermission = objectPermission;
	}
	
	
	@Override
	public AtomEntry getAtomEntry() throws Exception 
	{
		// One timestamp serves as both updated and published, so the two always match.
		final Date now = new Date();

	    final SyndEntry syndEntry = new SyndEntry();
	    final String objectPrmId = objectPermission.getId().toString();
	    // Entry id is the OpenPages URN, then ":objectPermission:", then the permission id; for id
	    // 42 this gives OPENPAGES_URN + ":objectPermission:42".
	    syndEntry.setId(ResourceConstants.OPENPAGES_URN + ":objectPermission:" + objectPrmId);
	    // Summary uses the runtime class name of the permission object, not a user-facing label.
	    syndEntry.setSummary(new SyndText(objectPermission.getClass().getName() + " ObjectPermission"));
	    syndEntry.setTitle(new SyndText("Object permission information "));
	    syndEntry.setUpdated(now);
	    syndEntry.setPublished(now);
	    syndEntry.getAuthors().add(ResourceConstants.SYSTEM);

	    final AtomEntry atomEntry = new AtomEntry(syndEntry);
	    final Element extension = getExtension();
	    // The marshalled permission bean is the entry's only extension element.
	    atomEntry.getAny().add(extension);

	    return atomEntry;
	}
		
	@Override
	protected Element getExtension() throws Exception 
	{
		ObjectPermissionType objectPermissionType  = getPermissionType();
		JAXBElement<ObjectPermissionType> jaxbElement = objectFactory.createObjectPermission(objectPermissionType);
		Element result = marshaller.marshall(jaxbElement);
		return result;
	}
	
	/**
	 * Same field mapping as ObjectPermissionUtils.getObjectPermissionType but drawing the bean
	 * from the inherited factory; keep the two in step when fields change.
	 */
	protected ObjectPermissionType getPermissionType()
	{
		final ObjectPermissionType objectPermissionType = objectFactory.createObjectPermissionType();

		objectPermissionType.setCanAssociate(objectPermission.getCanAssociate());
		objectPermissionType.setCanDelete(objectPermission.getCanDelete());
		objectPermissionType.setCanRead(objectPermission.getCanRead());
		objectPermissionType.setCanWrite(objectPermission.getCanWrite());
		objectPermissionType.setObjectTypeId(objectPermission.getTypeDefinition().getId().toString());
		objectPermissionType.setRootFolderId(objectPermission.getRootFolderId().toString());
		objectPermissionType.setId(objectPermission.getId().toString());
		
		
		return objectPermissionType;
	}
}
