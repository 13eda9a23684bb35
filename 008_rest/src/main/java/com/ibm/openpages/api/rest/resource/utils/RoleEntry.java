/*
 * Publishes an IRoleTemplate as an Atom entry: getAtomEntry sets the metadata and attaches the
 * element produced by getExtension, which marshals the RoleType from getRoleType through the
 * inherited factory and marshaller. A FieldHelper created per entry converts the role's creation
 * and change dates.
 */
package com.ibm.openpages.api.rest.resource.utils;

import com.ibm.openpages.api.marshalling.RoleType;
import com.ibm.openpages.api.security.IRoleTemplate;

import java.util.Date;

import javax.xml.bind.JAXBElement;

import org.apache.wink.common.model.atom.AtomEntry;
import org.apache.wink.common.model.synd.SyndEntry;
import org.apache.wink.common.model.synd.SyndText;
import org.apache.wink.server.utils.LinkBuilders;
import org.w3c.dom.Element;

public class RoleEntry extends BaseEntry
{	
	protected IRoleTemplate role = null;
	private FieldHelper fieldHelper;
	
	protected RoleEntry(
				IRoleTemplate role,
				LinkBuilders linkBuilders)
	{
		super(linkBuilders);
		
    	this.role = role;
    	fieldHelper = new FieldHelper();
		
	}
	
	@Override
	public AtomEntry getAtomEntry() throws Exception 
	{
		final Date now = new Date();

	    final SyndEntry syndEntry = new SyndEntry();
	    final String roleId = role.getId().toString();
	    // Entry id follows URN + ":role:" + id, so role id 7 yields OPENPAGES_URN + ":role:7".
	    syndEntry.setId(ResourceConstants.OPENPAGES_URN + ":role:" + roleId);
	    syndEntry.setSummary(new SyndText(role.getName() + " Role"));
	    // Summary and title both embed the role name, so a role named Auditor gives "Auditor Role"
	    // and "Role information Auditor".
	    syndEntry.setTitle(new SyndText("Role information " + role.getName()));
	    syndEntry.setUpdated(now);
	    syndEntry.setPublished(now);
	    syndEntry.getAuthors().add(ResourceConstants.SYSTEM);

	    final AtomEntry atomEntry = new AtomEntry(syndEntry);
	    final Element extension = getExtension();
	    atomEntry.getAny().add(extension);

	    return atomEntry;
	}
	
	@Override
	protected Element getExtension() throws Exception 
	{
		final RoleType roleType  = getRoleType();
		final JAXBElement<RoleType> jaxbElement = objectFactory.createRole(roleType);
		return marshaller.marshall(jaxbElement);
	}	  
    
   

    /**
     * Mirrors RoleUtils.getRoleType field for field, but draws the bean from the inherited
     * factory.
     */
    protected RoleType getRoleType()
    {
    	final RoleType reType = objectFactory.createRoleType();

	    reType.setDateChanged(fieldHelper.getDate(role.getDateChanged()));
	    reType.setRoleName(role.getName());
	    reType.setDateCreated(fieldHelper.getDate(role.getDateCreated()));
	    reType.setDescription(role.getDescription());
	    reType.setId(role.getId().toString());
	    // The object type is recorded only by its type definition name, not its id.
	    reType.setGrcObjectType(role.getTypeDefinition().getName());
	    reType.setIsEnabled(role.isEnabled());
	    reType.setIsLocked(role.isLocked());

    	return reType;
    }      
}
