/*
 * Serves the read-only endpoints under /security/permissions, listing every application permission
 * or fetching one by Id or name. Each request gets an ISecurityService from the inherited
 * getServiceFactory and converts IApplicationPermission objects into ApplicationPermissionType
 * through ApplicationPermissionUtils and one ObjectFactory per request. The class keeps no state
 * between calls and has no write operations.
 */
package com.ibm.openpages.api.rest.security;

import com.ibm.openpages.api.marshalling.ApplicationPermissionType;
import com.ibm.openpages.api.marshalling.ObjectFactory;
import com.ibm.openpages.api.rest.resource.BaseResource;
import com.ibm.openpages.api.rest.resource.utils.ApplicationPermissionUtils;
import com.ibm.openpages.api.rest.resource.utils.IdentifierUtils;
import com.ibm.openpages.api.security.IApplicationPermission;
import com.ibm.openpages.api.service.ISecurityService;
import com.ibm.openpages.api.service.IServiceFactory;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;

/**
 * <p><b>REST implementation to get the permission details. Governed under the root path <i>/security/permissions</i>.</b></p>
 *
 */
@Path("/security/permissions")
public class PermissionResource extends BaseResource {
    
	/**
	 * Public no-argument constructor, which the JAX-RS runtime uses to create the resource.
	 */
	public PermissionResource() {
	}

    /**
     * <p><b> Request "<i>GET</i>" /security/permissions Fetches the permission details from OpenPages.</p>
     * @return List<ApplicationPermissionType>
     */
	@GET
    @Produces(MediaType.APPLICATION_JSON)
    public List<ApplicationPermissionType> getAllPermissions( @Context HttpServletRequest request, @Context HttpServletResponse response ) {
		
		List<ApplicationPermissionType> permissionTypes = new ArrayList<ApplicationPermissionType>();

		IServiceFactory serviceFactory = getServiceFactory(request, response);
		ISecurityService securityService =  serviceFactory.createSecurityService();
		
		// Permissions come back as a List, so the loop below indexes it directly and keeps the
		// service's order.
		List<IApplicationPermission> permissionList = securityService.getApplicationPermissions();
		ObjectFactory objFactory  = new ObjectFactory();
		
		// An empty permission list produces an empty JSON array.
		for(int index=0; index<permissionList.size(); index++){
			
			ApplicationPermissionUtils adapter = new ApplicationPermissionUtils(permissionList.get(index));
			ApplicationPermissionType aPermissionType = adapter.getApplicationPermissionType(objFactory);
			permissionTypes.add(aPermissionType);
		}
		
		return permissionTypes;
    }
	
	
    /**
     * <p><b> Request "<i>GET</i>" /security/permissions/<i>[id]</i>Fetches the permission details of a specified permission from OpenPages.</p>
     * @param id
     * 			{@link String} application permission ID
     * @return Object
     */
	@GET
    @Produces(MediaType.APPLICATION_JSON)
    @Path("{id}")
    public Object getApplicationPermssionById( @Context HttpServletRequest request, @Context HttpServletResponse response, @PathParam("id") String id ) {
		
		IApplicationPermission permission = null;
	
		IServiceFactory serviceFactory = getServiceFactory(request, response);
		ISecurityService securityService =  serviceFactory.createSecurityService();
		
		// There is no isName flag here: any id that isOpenPagesId accepts is always looked up as
		// an Id, and anything else as a permission name.
		if (IdentifierUtils.isOpenPagesId(id)) {
			permission = securityService.getApplicationPermission(IdentifierUtils.getIdForString(id));
		} else {
			permission = securityService.getApplicationPermission(id);
		}
		
		ObjectFactory objFactory  = new ObjectFactory();
		// The adapter is built from whatever the lookup returned; the result is not checked for
		// null first.
		ApplicationPermissionUtils adapter = new ApplicationPermissionUtils(permission);
		ApplicationPermissionType permissionType = adapter.getApplicationPermissionType(objFactory);
				
        return permissionType;
    }
	
}
