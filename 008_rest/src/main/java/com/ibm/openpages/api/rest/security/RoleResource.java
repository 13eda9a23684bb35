package com.ibm.openpages.api.rest.security;

import com.ibm.openpages.api.marshalling.ApplicationPermissionType;
import com.ibm.openpages.api.marshalling.ObjectFactory;
import com.ibm.openpages.api.marshalling.ObjectPermissionType;
import com.ibm.openpages.api.marshalling.RoleType;
import com.ibm.openpages.api.rest.resource.BaseResource;
import com.ibm.openpages.api.rest.resource.utils.ApplicationPermissionUtils;
import com.ibm.openpages.api.rest.resource.utils.IdentifierUtils;
import com.ibm.openpages.api.rest.resource.utils.ObjectPermissionUtils;
import com.ibm.openpages.api.rest.resource.utils.RoleUtils;
import com.ibm.openpages.api.security.IApplicationPermission;
import com.ibm.openpages.api.security.IObjectPermission;
import com.ibm.openpages.api.security.IRoleTemplate;
import com.ibm.openpages.api.service.ISecurityService;
import com.ibm.openpages.api.service.IServiceFactory;

import java.util.ArrayList;
import java.util.Iterator;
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
 * Read-only JAX-RS endpoints under /security/roles that map role templates to their JAXB types and
 * produce JSON.
 */
@Path("/security/roles")
public class RoleResource extends BaseResource {

	/**
	 * 
	 * @param request
	 *            servlet request
	 * @param response
	 *            servlet response
	 * @param name
	 *            path variable of role template Id (Name) passed from the
	 *            endpoint.
	 * @return Object instance of RoleType (The JAXB class for role template.)
	 */
	@GET
	@Produces(MediaType.APPLICATION_JSON)
	@Path("{id}")
	public Object getRoleTemplateById(@Context HttpServletRequest request,
			@Context HttpServletResponse response,
			@PathParam("id") String name) {

		IRoleTemplate roleTemplate = null;
		// The service factory comes from the current request and response, so every call builds
		// its own security service and nothing is kept between requests.
		IServiceFactory factory = getServiceFactory(request, response);
		ISecurityService securityService = factory.createSecurityService();

		/**
		 * Check if the passed name is added as OP Id or simple name
		 */
		if (IdentifierUtils.isOpenPagesId(name)) {
			// The id segment holds either an OpenPages Id or a plain role template name, and
			// IdentifierUtils decides which lookup overload runs. The other two single-role
			// endpoints repeat this same branch, so a change here must be made in all three.
			roleTemplate = securityService.getRoleTemplate(IdentifierUtils.getIdForString(name));
		} 
		else {
			roleTemplate = securityService.getRoleTemplate(name);
		}
		
		// A single ObjectFactory is created for each call and handed to RoleUtils to build the
		// JAXB object.
		ObjectFactory objectFactory = new ObjectFactory();
		RoleUtils roleUtils= new RoleUtils(roleTemplate);
		
		RoleType roleType= roleUtils.getRoleType(objectFactory);
		
		// The declared return type is Object, but the value is always the RoleType built above.
		return roleType;
	}

	/**
	 * 
	 * @param request
	 *            servlet request
	 * @param response
	 *            servlet response
	 * @return List<RoleType> (List of RoleType instances fetched from the
	 *         server)
	 */
	@GET
	@Produces(MediaType.APPLICATION_JSON)
	public List<RoleType> getRoleTemplates(@Context HttpServletRequest request,
			@Context HttpServletResponse response) {
		List<RoleType> roleTypeList= new ArrayList<RoleType>();
		IServiceFactory factory = getServiceFactory(request, response);
		ISecurityService securityService = factory.createSecurityService();
		
		// One RoleType is built per template in iterator order. When the iterator yields nothing,
		// the result is an empty list rather than null.
		Iterator<IRoleTemplate> roleTemplate= securityService.getRoleTemplates(true,true);
		// A single ObjectFactory is shared by every conversion in the loop, not created per
		// template.
		ObjectFactory objectFactory = new ObjectFactory();
		
		while(roleTemplate.hasNext()){
			RoleUtils roleUtils= new RoleUtils(roleTemplate.next());
			RoleType roleType= roleUtils.getRoleType(objectFactory);
			roleTypeList.add(roleType);
		}
		
		return roleTypeList;
	}

	/**
	 * 
	 * @param request
	 *            servlet Request
	 * @param response
	 *            servlet Response
	 * @param name
	 *            path variable of role template Id (Name) passed from the
	 *            endpoint.
	 * @return List<ObjectPermissionType> List of all the object access
	 *         Permissions for the given role.
	 */
	@GET
	@Produces(MediaType.APPLICATION_JSON)
	@Path("{id}/access")
	public List<ObjectPermissionType> getObjectAcessPermissionsByRoleId(
			@Context HttpServletRequest request,
			@Context HttpServletResponse response,
			@PathParam("id") String name) {
		IRoleTemplate role =null;
		List<ObjectPermissionType> permissionTypeList = new  ArrayList<ObjectPermissionType>();
		IServiceFactory factory = getServiceFactory(request, response);
		ISecurityService securityService = factory.createSecurityService();
		
		if (IdentifierUtils.isOpenPagesId(name)) {
			role = securityService.getRoleTemplate(IdentifierUtils.getIdForString(name));
		} 
		else {
			role = securityService.getRoleTemplate(name);
		}
		
		// The permission list is walked by index, so the JSON array keeps its order. An empty list
		// gives an empty array.
		List<IObjectPermission> permissions= role.getObjectPermissions();
		ObjectFactory objectFactory = new ObjectFactory();

		for (int i = 0; i < permissions.size(); i++) {
			ObjectPermissionUtils objectPermissionUtils = new ObjectPermissionUtils(permissions.get(i));
			permissionTypeList.add(objectPermissionUtils.getObjectPermissionType(objectFactory));
		}
		return permissionTypeList;
	}

	/**
	 * 
	 * @param request
	 *            servlet request
	 * @param response
	 *            servlet response
	 * @param name
	 *            path variable of role template Id (Name) passed from the
	 *            endpoint.
	 * @return List<ApplicationPermissionType> List of all the Application
	 *         Permission type instances associated with the role.
	 */
	@GET
	@Produces(MediaType.APPLICATION_JSON)
	@Path("{id}/permissions")
	public List<ApplicationPermissionType> getPermissionsByRoleId(
			@Context HttpServletRequest request,
			@Context HttpServletResponse response,
			@PathParam("id") String name) {
		List<ApplicationPermissionType> permissionTypeList= new ArrayList<ApplicationPermissionType>();
		IServiceFactory factory = getServiceFactory(request, response);
		ISecurityService securityService = factory.createSecurityService();
		IRoleTemplate role=null;
		
		if (IdentifierUtils.isOpenPagesId(name)) {
			role = securityService.getRoleTemplate(IdentifierUtils.getIdForString(name));
		} 
		else {
			role = securityService.getRoleTemplate(name);
		}
		
		// Unlike the access endpoint, this endpoint returns application permissions, not object
		// permissions.
		List<IApplicationPermission> permissions= role.getPermissions();	
		ObjectFactory objectFactory = new ObjectFactory();

		for (int i = 0; i < permissions.size(); i++) {
			ApplicationPermissionUtils applicationPermissionUtils = new ApplicationPermissionUtils(permissions.get(i));
			permissionTypeList.add(applicationPermissionUtils.getApplicationPermissionType(objectFactory));
		}
		
		return permissionTypeList;
	}

}
