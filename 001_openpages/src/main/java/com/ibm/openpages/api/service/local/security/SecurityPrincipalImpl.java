/*
 * Wraps an SDK Actor so that users and groups share code for reading their application
 * permissions, listing their admin permissions and revoking admin ACLs. Every request goes through
 * the SDK SecurityService, which the constructor takes from the SecurityServiceImpl it is given.
 * getAdminPermissions relies on getId(), which this abstract class does not define and leaves to
 * each subclass. SDK session and service failures are rethrown as unchecked OpenPagesException
 * with the cause attached, and unknown ACLs are handled per method.
 */
package com.ibm.openpages.api.service.local.security;

import com.ibm.openpages.api.ObjectNotFoundException;
import com.ibm.openpages.api.OpenPagesException;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.security.IAdminPermission;
import com.ibm.openpages.api.security.IApplicationPermission;
import com.ibm.openpages.api.security.ISecurityPrincipal;
import com.ibm.openpages.api.service.local.Helper;
import com.ibm.openpages.api.service.local.Messages;
import com.openpages.sdk.OpenpagesServiceException;
import com.openpages.sdk.OpenpagesSessionException;
import com.openpages.sdk.security.Actor;
import com.openpages.sdk.security.ActorAcl;
import com.openpages.sdk.security.ActorAclId;
import com.openpages.sdk.security.ActorAclNotFoundException;
import com.openpages.sdk.security.ActorPermission;
import com.openpages.sdk.security.ApplicationPermission;
import com.openpages.sdk.security.ApplicationPermissionId;
import com.openpages.sdk.security.SecurityService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Defines a basic security principal.
 * 
 * Users and Groups represent security principals. Other than
 * being able to be members of groups, they both roughly share
 * the same behaviour.
 * 
 * This class allows default implementations to be
 * shared between these classes.
 */
public abstract class SecurityPrincipalImpl implements ISecurityPrincipal
{
    /**
     * The wrapped principal; its ActorId is the key used for every permission lookup below.
     */
    private Actor actor = null;                     // actor instance
    private SecurityService opSecurityService = null;
    private SecurityServiceImpl securityService = null;
    
    /**
     * Construct a security principal with an Actor.
     * 
     * @param actor
     */
    SecurityPrincipalImpl(Actor actor, SecurityServiceImpl securityService) {
        // save services.
        this.securityService = securityService;

        // save actor.
        this.actor = actor;
        // Read once here, so securityService must not be null when the constructor runs, or this
        // line throws a NullPointerException.
        this.opSecurityService = this.securityService.getOpSecurityService();
    }

    /**
     * get the application permission identifiers associated with 
     * this security principal. 
     */	
    public List<Id> getPermissionIds()
    {
    	List<Id> applicationPermissions = new ArrayList<Id>();
    	
		try {
            // get the actual permissions
			ActorPermission actorPermission = this.opSecurityService.getActorPermission(actor.getActorId(), true);
			// Only the map's values are read; its String keys are ignored.
			Map<String, ApplicationPermissionId> permissions = actorPermission.getPermissions();
        	for (ApplicationPermissionId apID : permissions.values()) {
        		// add wrapper permission id to list
        		Id id = new Id(Long.toString(apID.getId()));
        		// Each numeric SDK id is wrapped as its decimal string, e.g. an
        		// ApplicationPermissionId of 42 becomes Id "42".
        		applicationPermissions.add(id);
        	}
        } catch (OpenpagesSessionException ex) {
			// Session failures and service failures produce the same unchecked exception and
			// message, so callers can't tell them apart except by the cause.
			throw new OpenPagesException(Messages.getMessage(
                  Messages.OP_API_ERR_REQUEST_FAILED,
                  new Object[]{"getApplicationPermissions"}), ex);
        } catch (OpenpagesServiceException ex) {
            throw new OpenPagesException(Messages.getMessage(
                  Messages.OP_API_ERR_REQUEST_FAILED,
                  new Object[]{"getApplicationPermissions"}), ex);
        }

        return applicationPermissions;
    }

    /**
     * getPermissions
     */
    public Iterator<IApplicationPermission> getPermissions()
    {
    	List<IApplicationPermission> applicationPermissions = new ArrayList<IApplicationPermission>();

        try {
        	// The same lookup as getPermissionIds, but each id is then resolved to a full
        	// ApplicationPermission, costing one extra service call per permission.
        	ActorPermission actorPermission = this.opSecurityService.getActorPermission(actor.getActorId(), true);
        	Map<String, ApplicationPermissionId> permissions = actorPermission.getPermissions();
        	for (ApplicationPermissionId apID : permissions.values()) {
        		// get the actual impl permission
        		ApplicationPermission applicationPermission = this.opSecurityService.getApplicationPermission(apID);
        		// wrap component
        		ApplicationPermissionImpl permission = new ApplicationPermissionImpl(applicationPermission, this.securityService);
        		// add to list
	            applicationPermissions.add(permission);
        	}
        } catch (OpenpagesSessionException ex) {
            // Handle exception
			throw new OpenPagesException(Messages.getMessage(
                  Messages.OP_API_ERR_REQUEST_FAILED,
                  new Object[]{"getPermissions"}), ex);
        } catch (OpenpagesServiceException ex) {
            // Handle exception
            throw new OpenPagesException(Messages.getMessage(
                  Messages.OP_API_ERR_REQUEST_FAILED,
                  new Object[]{"getPermissions"}), ex);
        }

        // return iterator
        return applicationPermissions.iterator();
    }
    
     /**
     * Returns a list all the admin permissions the user/group has.
     */
    public List<IAdminPermission> getAdminPermissions() 
    {
    	List<IAdminPermission> permissions = new ArrayList<IAdminPermission>();
        
    	try {
			List<Id> adminIds = new ArrayList<Id>();
			// The query is limited to this principal, so the result holds only ACLs granted to
			// this user or group.
			adminIds.add( getId() );
			List<ActorAcl> actorAcls = this.securityService.getActorAcls(null, adminIds);
			// A null result is treated like an empty one, so callers always get a list and never
			// null.
			if (null != actorAcls) {
				Iterator<ActorAcl> aclIt = actorAcls.iterator();
	    		IAdminPermission adminPermission = null;
				while (aclIt.hasNext()) 
				{
					// Each SDK ACL is wrapped one to one, keeping the order returned by the
					// service.
					adminPermission = new AdminPermissionImpl(aclIt.next(), this.securityService);
					
					permissions.add(adminPermission);
				}
			}
			
        } catch (ActorAclNotFoundException ex) {
        	// just return an empty list
        } catch (OpenpagesSessionException ex) {
            // Handle exception
			throw new OpenPagesException(Messages.getMessage(
                  Messages.OP_API_ERR_REQUEST_FAILED,
                  new Object[]{"getAdminPermissions"}), ex);
        } catch (OpenpagesServiceException ex) {
            // Handle exception
            throw new OpenPagesException(Messages.getMessage(
                  Messages.OP_API_ERR_REQUEST_FAILED,
                  new Object[]{"getAdminPermissions"}), ex);
        }
        
        // Empty when the service returned null or raised ActorAclNotFoundException; session and
        // service failures throw instead.
        return permissions;
    }
    
	public void revokeAdminPermissions(List<Id> adminPermissionIds)
	{
		// A null or empty list is a no-op and makes no service call.
		if(adminPermissionIds != null && !adminPermissionIds.isEmpty()){
			List<ActorAclId> aclIdList = new ArrayList<ActorAclId>();
			Iterator<Id> adminPermIt = adminPermissionIds.iterator();
			ActorAclId aclId = null;
			while(adminPermIt.hasNext()){
				// Every id is converted before any revoke starts, so if a conversion fails, no ACL
				// is revoked.
				aclId = Helper.convert(ActorAclId.class, adminPermIt.next());
				aclIdList.add(aclId);
			}

			try {
				// All ACLs are revoked in a single request rather than one call per id.
				this.opSecurityService.revokeActorAcls(aclIdList);
			} catch (ActorAclNotFoundException ex) {
				// A missing ACL surfaces as ObjectNotFoundException, unlike getAdminPermissions,
				// which ignores missing ACLs.
				throw new ObjectNotFoundException(ex);
			} catch (OpenpagesSessionException ex) {
				// Both SDK failure types are rethrown as OpenPagesException with the cause kept,
				// matching the other methods of this class.
				throw new OpenPagesException(Messages.getMessage(
						Messages.OP_API_ERR_REQUEST_FAILED,
						new Object[] { "getAdminPermissions" }), ex);
			} catch (OpenpagesServiceException ex) {
				throw new OpenPagesException(Messages.getMessage(
						Messages.OP_API_ERR_REQUEST_FAILED,
						new Object[] { "getAdminPermissions" }), ex);
			}
		}
	}
   
}
