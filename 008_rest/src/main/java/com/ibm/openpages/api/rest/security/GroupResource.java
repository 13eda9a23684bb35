/*
 * Serves the REST endpoints under /security/groups for reading and changing security groups, their
 * subgroups, users, permissions and role assignments. Each handler gets an ISecurityService from
 * the inherited getServiceFactory for the current request and response, so the class itself keeps
 * no fields or state between calls. Handlers that take a path id first resolve the target group,
 * by Id or by name depending on IdentifierUtils.isOpenPagesId and the isName query flag. Read
 * handlers turn each platform object into a marshalling type through a utils adapter and one
 * shared ObjectFactory. Single-group responses also get hypermedia links that groupLinks builds
 * and the inherited addLinks attaches, while the write handlers change membership or role
 * assignments and answer 200 OK.
 */
package com.ibm.openpages.api.rest.security;

import com.ibm.openpages.api.marshalling.ApplicationPermissionType;
import com.ibm.openpages.api.marshalling.GroupType;
import com.ibm.openpages.api.marshalling.ObjectFactory;
import com.ibm.openpages.api.marshalling.RoleAssignmentType;
import com.ibm.openpages.api.marshalling.UserType;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.resource.IGRCObject;
import com.ibm.openpages.api.rest.resource.BaseResource;
import com.ibm.openpages.api.rest.resource.utils.ApplicationPermissionUtils;
import com.ibm.openpages.api.rest.resource.utils.GroupUtils;
import com.ibm.openpages.api.rest.resource.utils.IdentifierUtils;
import com.ibm.openpages.api.rest.resource.utils.RoleAssignmentUtils;
import com.ibm.openpages.api.rest.resource.utils.UserUtils;
import com.ibm.openpages.api.security.GroupInfo;
import com.ibm.openpages.api.security.IApplicationPermission;
import com.ibm.openpages.api.security.IGroup;
import com.ibm.openpages.api.security.IRoleAssignment;
import com.ibm.openpages.api.security.IRoleTemplate;
import com.ibm.openpages.api.security.IUser;
import com.ibm.openpages.api.service.IResourceService;
import com.ibm.openpages.api.service.ISecurityService;
import com.ibm.openpages.api.service.IServiceFactory;
import com.openpages.aurora.util.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;

import org.apache.wink.common.model.synd.SyndLink;
import org.apache.wink.server.utils.LinkBuilders;

/**
 * <p><b>REST resource for Group. Governed under the root path <i>/security/groups</i>/<i>[id]</i>.</b></p>
 *
 */

@Path("/security/groups")
public class GroupResource extends BaseResource { 

	/**
	 * Public no-argument constructor, which the JAX-RS runtime uses to create the resource.
	 */
	public GroupResource() {
	}

	/**
	 * <p><b> Request <i>GET</i></b>. Fetches top level groups in OpenPages.</p>
	 * @return List<GroupType>
	 */
	@GET
	@Produces(MediaType.APPLICATION_JSON)
	public List<GroupType> getTopLevelGroups(@Context HttpServletRequest request, @Context HttpServletResponse response) {
		// If the service yields no top-level groups, this list stays empty and an empty JSON array
		// is returned.
		List<GroupType> topLevelGroupsList = new ArrayList<GroupType>();

		IServiceFactory serviceFactory = getServiceFactory(request, response);
		ISecurityService securityService =  serviceFactory.createSecurityService();

		Iterator<IGroup> topLevelGroups = securityService.getTopLevelGroups();
		// One ObjectFactory is created per request and reused for every conversion in the loop.
		ObjectFactory objFactory = new ObjectFactory();
		while(topLevelGroups.hasNext()){
			IGroup iGroup = topLevelGroups.next();
			GroupUtils groupUtils = new GroupUtils(iGroup);
			// Unlike the single-group and subgroup handlers, no links are built for these entries.
			GroupType topLevelGroup = groupUtils.getGroupType(objFactory);
			topLevelGroupsList.add(topLevelGroup);
		}
		return topLevelGroupsList;
		
	}

	/**
	 * <p><b> Request <i>GET</i></b>. Fetches the specified group details from OpenPages.</p>
	 * @param id
	 *            {@link String} group ID, or name
	 * @return Object
	 */
	@GET
	@Produces(MediaType.APPLICATION_JSON)
	@Path("{id}")
	public Object getGroupById(@Context HttpServletRequest request, @Context HttpServletResponse response, @Context LinkBuilders linkBuilders, @PathParam("id") String id, @DefaultValue ("false") @QueryParam("isName") String isName) {

		IServiceFactory serviceFactory = getServiceFactory(request, response);
		ISecurityService securityService =  serviceFactory.createSecurityService();
		IGroup iGroup = null;

		// Boolean.valueOf gives true only for "true", in any case, so the default "false" or any
		// other value lets an id that isOpenPagesId accepts be looked up as an Id. For example,
		// with isName=true the same string is looked up as a group name instead, and a string
		// isOpenPagesId rejects is always looked up by name.
		if (IdentifierUtils.isOpenPagesId(id) && !Boolean.valueOf(isName)) {
			iGroup = securityService.getGroup(IdentifierUtils.getIdForString(id));
		} else {
			iGroup = securityService.getGroup(id);
		}
		
		ObjectFactory objFactory  = new ObjectFactory(); 
		GroupUtils groupUtils = new GroupUtils(iGroup);

		GroupType groupType = groupUtils.getGroupType(objFactory);
		// groupLinks fills this list, and addLinks then attaches it to groupType; when
		// linkBuilders is null the list stays empty.
		final List<SyndLink> linkList = new ArrayList<SyndLink>();
		groupLinks(linkBuilders, linkList, MediaType.APPLICATION_JSON_TYPE, iGroup);
		addLinks(linkList, groupType);
		
		return groupType;
	}

	/**
	 * <p><b> Request <i>GET</i></b>. Fetches all the Subgroup belonging to specified group from OpenPages.</p>
	 * @param id
	 *            {@link String} group ID, or name
	 * @return List<GroupType>
	 */
	@GET
	@Produces(MediaType.APPLICATION_JSON)
	@Path("{id}/subgroups")
	public List<GroupType> getSubGroupsById(@Context HttpServletRequest request, @Context HttpServletResponse response, @Context LinkBuilders linkBuilders, @PathParam("id") String id, @DefaultValue ("false") @QueryParam("isName") String isName) {
		List<GroupType> groupTypeList = new ArrayList<GroupType>();

		IServiceFactory serviceFactory = getServiceFactory(request, response);
		ISecurityService securityService =  serviceFactory.createSecurityService();
		IGroup group = null;

		if (IdentifierUtils.isOpenPagesId(id) && !Boolean.valueOf(isName)) {
			group = securityService.getGroup(IdentifierUtils.getIdForString(id));
		} else {
			group = securityService.getGroup(id);
		}
		// Only the direct subgroups returned by the group are listed; nothing here walks deeper
		// levels.
		Iterator<IGroup> subGroups = group.getSubGroups();
		ObjectFactory objFactory  = new ObjectFactory();

		while(subGroups.hasNext()){
			IGroup iGroup = subGroups.next();
			GroupUtils groupUtils = new GroupUtils(iGroup);

			GroupType groupType = groupUtils.getGroupType(objFactory);
			
			groupTypeList.add(groupType);
			
			// A fresh list per subgroup keeps each GroupType's links separate; reusing one list
			// would pile every earlier subgroup's links onto later entries.
			final List<SyndLink> linkList = new ArrayList<SyndLink>();
			groupLinks(linkBuilders, linkList, MediaType.APPLICATION_JSON_TYPE, iGroup);
			addLinks(linkList, groupType);
		}

		return groupTypeList;
	}
	
	/**
	 * <p><b> Request <i>GET</i></b>. Fetches the users belonging to specified group from OpenPages.</p>
	 * @param id
	 *            {@link String} group ID, or name
	 * @return List<UserType>
	 */
	@GET @Produces(MediaType.APPLICATION_JSON) @Path("{id}/users")
	public List<UserType> getUsersByGroupId(@Context HttpServletRequest request, @Context HttpServletResponse response, @Context LinkBuilders linkBuilders, @PathParam("id") String id, @DefaultValue ("false") @QueryParam("isName") String isName) {
		
		List<UserType> userTypeList = new ArrayList <UserType>();
		
		IServiceFactory serviceFactory = getServiceFactory(request, response);
		ISecurityService securityService =  serviceFactory.createSecurityService();
		IGroup group = null;
		
		if (IdentifierUtils.isOpenPagesId(id) && !Boolean.valueOf(isName)) {
			group = securityService.getGroup(IdentifierUtils.getIdForString(id));
		} else {
			group = securityService.getGroup(id);
		}
		// Users are converted without any links, so each UserType carries only what UserUtils
		// sets.
		Iterator<IUser> iUser = group.getUsers();
		
		ObjectFactory objFactory  = new ObjectFactory();
		
		while (iUser.hasNext()) {
			UserUtils userUtils = new UserUtils(iUser.next());
			UserType userType = userUtils.getUserType(objFactory);

			userTypeList.add(userType);
		}

		return userTypeList;
	}
	
	/**
	 * <p><b> Request <i>GET</i></b>. Fetches all the permissions granted to the specified group from OpenPages.</p>
	 * @param id
	 *            {@link String} group ID, or name
	 * @return List<ApplicationPermissionType>
	 */
	@GET @Produces(MediaType.APPLICATION_JSON) @Path("{id}/permissions")
	public List<ApplicationPermissionType> getPermissionsByGroupId(@Context HttpServletRequest request, @Context HttpServletResponse response, @Context LinkBuilders linkBuilders, @PathParam("id") String id, @DefaultValue ("false") @QueryParam("isName") String isName) {

		List<ApplicationPermissionType> permissionTypeList = new ArrayList <ApplicationPermissionType>();
		
		IServiceFactory serviceFactory = getServiceFactory(request, response);
		ISecurityService securityService =  serviceFactory.createSecurityService();
		IGroup group = null;
		
		if (IdentifierUtils.isOpenPagesId(id) && !Boolean.valueOf(isName)) {
			group = securityService.getGroup(IdentifierUtils.getIdForString(id));
		} else {
			group = securityService.getGroup(id);
		}
		// Each permission is turned into an ApplicationPermissionType, in the order the iterator
		// yields them.
		Iterator<IApplicationPermission> iPermission= group.getPermissions();
		
		ObjectFactory objFactory  = new ObjectFactory();
		while(iPermission.hasNext()){
			ApplicationPermissionUtils applicationPermissionUtils= new ApplicationPermissionUtils(iPermission.next());

			ApplicationPermissionType applicationPermissionType = applicationPermissionUtils.getApplicationPermissionType(objFactory);
			permissionTypeList.add(applicationPermissionType);
		}
		
		return permissionTypeList;
	}
	
	/**
	 * <p><b> Request <i>GET</i></b>. Fetches all role assignement to the mentioned group from OpenPages.</p>
	 * @param id
	 *            {@link String} group ID, or name
	 * @return List<RoleAssignmentType>
	 */
	@GET @Produces(MediaType.APPLICATION_JSON) @Path("{id}/roles")
	public List<RoleAssignmentType> getAssociatedRolesByGroupId(@Context HttpServletRequest request, @Context HttpServletResponse response, @Context LinkBuilders linkBuilders, @PathParam("id") String id, @DefaultValue ("false") @QueryParam("isName") String isName) {
		
		List<RoleAssignmentType> roleAssignmentTypeList = new ArrayList <RoleAssignmentType>();
		
		IServiceFactory serviceFactory = getServiceFactory(request, response);
		ISecurityService securityService =  serviceFactory.createSecurityService();
		IGroup group = null;
		
		if (IdentifierUtils.isOpenPagesId(id) && !Boolean.valueOf(isName)) {
			group = securityService.getGroup(IdentifierUtils.getIdForString(id));
		} else {
			group = securityService.getGroup(id);
		}
		
		// Role assignments are read from the group itself, not through the security service, and
		// are returned without links.
		Iterator<IRoleAssignment> iRoleAssignment = group.getRoleAssignments();
		
		ObjectFactory objFactory  = new ObjectFactory();

		while(iRoleAssignment.hasNext()){
			RoleAssignmentUtils roleAssignmentUtils = new RoleAssignmentUtils(iRoleAssignment.next());
			RoleAssignmentType roleAssignmentType = roleAssignmentUtils.getRoleAssignmentType(objFactory);

			roleAssignmentTypeList.add(roleAssignmentType);
		}
		
		return roleAssignmentTypeList;
	}

     
	/**
	 * <p><b> Request <i>POST</i></b>. Creates a group in OpenPages, under its parent group if one is found.</p>
	 * @param groupType
	 *            {@link GroupType} the group to create
	 * @return Object
	 */

	@POST 
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public Object createGroup( GroupType groupType, @Context HttpServletRequest request, @Context HttpServletResponse response, @Context LinkBuilders linkBuilders ) throws Exception {

		IServiceFactory serviceFactory = getServiceFactory(request, response);
		ISecurityService securityService = serviceFactory.createSecurityService();
		
		// The request body's group name seeds the GroupInfo, and the following setters copy the
		// remaining fields before anything is created.
		GroupInfo groupInfo = new GroupInfo( groupType.getGroupName());
		groupInfo.setDescription(groupType.getDescription());
		// The email comes from getEmailAddress when StringUtil.isGood accepts it; otherwise it
		// falls back to the separately spelled getEmailAdress property, so clients using either
		// JSON field still set it.
		groupInfo.setEmail(  StringUtil.isGood(groupType.getEmailAddress() ) ?
				groupType.getEmailAddress() : groupType.getEmailAdress());
		groupInfo.setEnabled( groupType.isIsEnabled() );
		groupInfo.setAdminLevel(groupType.getAdminLevel());
		
		// The parent is looked up by an Id built from parentId; if this lookup returns null, the
		// new group is created without a parent.
		IGroup parentGroup = securityService.getGroup( new Id (groupType.getParentId ()) );
		
		IGroup group = null;
		if (parentGroup != null) {
			group = securityService.createGroup(groupInfo, parentGroup );
		}
		else {
			group = securityService.createGroup(groupInfo);
		}
		
		ObjectFactory factory = new ObjectFactory();
		GroupUtils groupUtils = new GroupUtils(group);
		// The response is built from the group the service returned, not from the request body, so
		// it reflects whatever the service stored.
		GroupType createdgroupType = groupUtils.getGroupType( factory );

		final List<SyndLink> linkList = new ArrayList<SyndLink>();
		// Links are built for the created group so the client gets its edit, parent and subgroup
		// URLs right away.
		groupLinks(linkBuilders, linkList, MediaType.APPLICATION_JSON_TYPE, group);
		addLinks(linkList, createdgroupType);
		return createdgroupType;
	}

	/**
	 * <p><b> Request <i>POST</i></b>Adds Subgroups to the parent group.</p>
	 * @param id
	 *            {@link String} group ID, or name
	 * @return Response
	 */
	@POST 
	@Consumes(MediaType.APPLICATION_JSON)
	@Path("{id}/subgroups")
	public Response addSubgroups( List<GroupType> groupType,  @Context HttpServletRequest request, @Context HttpServletResponse response,
			@PathParam("id") String id, @DefaultValue ("false") @QueryParam("isName") String isName  ) throws Exception {

		IServiceFactory serviceFactory = getServiceFactory(request, response);
		ISecurityService securityService = serviceFactory.createSecurityService();
		
		IGroup group = null;
		if (IdentifierUtils.isOpenPagesId(id) && !Boolean.valueOf(isName)) {
			group = securityService.getGroup(IdentifierUtils.getIdForString(id));
		} else {
			group = securityService.getGroup(id);
		}
		
		// Only the id of each posted GroupType is read; every other field in the body is ignored.
		// Groups are added one at a time in list order.
		for (int i = 0; i < groupType.size(); i++) {
			// Subgroups are always looked up by Id here; the isName flag applies only to the
			// parent group in the path.
			IGroup member = securityService.getGroup(new Id( groupType.get( i ).getId() ));

			group.addMember(member);
		}
		
		return Response.status( Status.OK).build();
	}

	/**
	 * <p><b> Request <i>DELETE</i></b>Removes Subgroups from the specified group.</p>
	 * @param id
	 *            {@link String} group ID, or name
	 * @param subgroups
	 *            {@link String} comma separated subgroup IDs
	 * @return Response
	 */
	@DELETE 
	@Consumes(MediaType.APPLICATION_JSON)
	@Path("{id}/subgroups")
	public Response removeSubgroups( @Context HttpServletRequest request, @Context HttpServletResponse response,
			@PathParam("id") String id,  @DefaultValue ("") @QueryParam("subgroups") String subgroups, @DefaultValue ("false") @QueryParam("isName") String isName  ) throws Exception {

		IServiceFactory serviceFactory = getServiceFactory(request, response);
		ISecurityService securityService =  serviceFactory.createSecurityService();
		
		IGroup group = null;
		if (IdentifierUtils.isOpenPagesId(id) && !Boolean.valueOf(isName) ) {
			group = securityService.getGroup(IdentifierUtils.getIdForString(id));
		} else {
			group = securityService.getGroup(id);
		}
		
		// With the default empty subgroups parameter the list is empty, so nothing is removed and
		// the call still returns 200 OK.
		List<Id> subgroupIds = getListOfIds(subgroups);
		for (int i = 0; i < subgroupIds.size(); i++) {
			// Each comma-separated token is looked up as an Id; names are not accepted for
			// subgroups.
			IGroup subGroup = securityService.getGroup( subgroupIds.get( i ) );
			group.remove( subGroup );
		}
		
		return Response.status( Status.OK ).build();
	}
	
	/**
	 * <p><b> Request <i>POST</i></b>Adds Users to a group.</p>
	 * @param id
	 *            {@link String} group ID, or name
	 * @return Response
	 */
	@POST 
	@Consumes(MediaType.APPLICATION_JSON)
	@Path("{id}/users")
	public Response addUsers( List<UserType> userType, @Context HttpServletRequest request, @Context HttpServletResponse response,
			@PathParam("id") String id, @DefaultValue ("false") @QueryParam("isName") String isName  ) throws Exception {

		IServiceFactory serviceFactory = getServiceFactory(request, response);
		ISecurityService securityService = serviceFactory.createSecurityService();
		
		IGroup group = null;
		if (IdentifierUtils.isOpenPagesId(id) && !Boolean.valueOf(isName)) {
			group = securityService.getGroup(IdentifierUtils.getIdForString(id));
		} else {
			group = securityService.getGroup(id);
		}
		
		// As with subgroups, only each UserType's id is used, and users are added in list order.
		for (int i = 0; i < userType.size(); i++) {
			IUser member = securityService.getUser( new Id( userType.get( i ).getId() ) );

			group.addMember( member );
		}
		
		return Response.status(Status.OK).build();
	}

	/**
	 * <p><b> Request <i>DELETE</i></b>Removes Users from a group.</p>
	 * @param id
	 *            {@link String} group ID, or name
	 * @param users
	 *            {@link String} comma separated user IDs
	 * @return Response
	 */
	@DELETE 
	@Consumes(MediaType.APPLICATION_JSON)
	@Path("{id}/users")
	public Response removeUsers( @Context HttpServletRequest request, @Context HttpServletResponse response,
			@PathParam("id") String id,  @DefaultValue ("") @QueryParam("users") String users, @DefaultValue ("false") @QueryParam("isName") String isName  ) throws Exception {

		IServiceFactory serviceFactory = getServiceFactory(request, response);
		ISecurityService securityService =  serviceFactory.createSecurityService();
		
		IGroup group = null;
		if (IdentifierUtils.isOpenPagesId(id) && !Boolean.valueOf(isName) ) {
			group = securityService.getGroup(IdentifierUtils.getIdForString(id));
		} else {
			group = securityService.getGroup(id);
		}
		
		// The users query string is split on commas by getListOfIds; an empty value removes no
		// one.
		List<Id> userIds = getListOfIds(users);
		for (int i = 0; i < userIds.size(); i++) {
			// Users are looked up only by Id, then removed from the resolved group one at a time.
			IUser user = securityService.getUser( userIds.get( i ) );
			group.remove( user );
		}
		
		return Response.status( Status.OK ).build();
	}
	
	/**
	 * 
	 * <p><b> Request "<i>POST</i>" /security/groups/<i>[id]</i>/roles. Assign a role to a group
	 */
	@POST 
	@Path("{id}/roles")
	public Response assignRole( @Context HttpServletRequest request, @Context HttpServletResponse response, @PathParam("id") String id, 
			@DefaultValue ("") @QueryParam("role") String roleId, @DefaultValue ("") @QueryParam("context") String grcObjectId, @DefaultValue ("false") @QueryParam("isName") String isName ) throws Exception {
		
		IServiceFactory serviceFactory = getServiceFactory(request, response);
		IResourceService resourceService = serviceFactory.createResourceService();
		ISecurityService securityService =  serviceFactory.createSecurityService();
		
		IGroup group = null;
		if (IdentifierUtils.isOpenPagesId(id) && !Boolean.valueOf(isName)) {
			group = securityService.getGroup(IdentifierUtils.getIdForString(id));
		} else {
			group = securityService.getGroup(id);
		}
	
		IRoleTemplate role = null;
		// The role has no isName override: any roleId that isOpenPagesId accepts is looked up as
		// an Id, and anything else as a role template name.
		if (IdentifierUtils.isOpenPagesId(roleId)) {
			role = securityService.getRoleTemplate(IdentifierUtils.getIdForString(roleId));
		} else {
			role = securityService.getRoleTemplate(roleId);
		}
		
		// The context query value must be an object Id; it is not checked for an empty value
		// before use.
		IGRCObject object = resourceService.getGRCObject(new Id( grcObjectId ));
		
		// The role is assigned on the context object's parent folder, not on the object itself, so
		// the assignment covers that folder.
		securityService.assignRole(group, role, object.getParentFolder());
		
		return Response.status(Status.OK).build();
	}
	
	/**
	 * 
	 * <p><b> Request "<i>DELETE</i>" /security/groups/<i>[id]</i>/roles. Revokes a role to a group
	 */
	@DELETE 
	@Path("{id}/roles")
	public Response revokeRole( @Context HttpServletRequest request, @Context HttpServletResponse response, @PathParam("id") String id, 
			@DefaultValue ("") @QueryParam("role") String roleId, @DefaultValue ("") @QueryParam("context") String grcObjectId, @DefaultValue ("false") @QueryParam("isName") String isName ) throws Exception {
		
		IServiceFactory serviceFactory = getServiceFactory(request, response);
		IResourceService resourceService = serviceFactory.createResourceService();
		ISecurityService securityService =  serviceFactory.createSecurityService();
		
		IGroup group = null;
		if (IdentifierUtils.isOpenPagesId(id) && !Boolean.valueOf(isName)) {
			group = securityService.getGroup(IdentifierUtils.getIdForString(id));
		} else {
			group = securityService.getGroup(id);
		}
	
		IRoleTemplate role = null;
		if (IdentifierUtils.isOpenPagesId(roleId)) {
			role = securityService.getRoleTemplate(IdentifierUtils.getIdForString(roleId));
		} else {
			role = securityService.getRoleTemplate(roleId);
		}
		
		// Revocation uses the same context rule as assignRole: the parent folder of this object.
		IGRCObject object = resourceService.getGRCObject(new Id( grcObjectId ));
		
		// Every assignment matching this group, role and folder is revoked; if none match, nothing
		// changes and 200 OK is still returned.
		Iterator<IRoleAssignment> roleAssigments = securityService.getRoleAssignments(group, role, object.getParentFolder());
		
		while( roleAssigments.hasNext() ) {
			IRoleAssignment roleAssignment = roleAssigments.next();
			roleAssignment.revoke();
		}
		
		return Response.status(Status.OK).build();
	}
	
	/**
	 * Return the links of this object.
	 * 
	 * @param linkBuilders
	 *            to use to create links
	 * @param linkList
	 * @param mediaType
	 *            of the response
	 * @param group
	 *            to derive information from
	 */
	protected void groupLinks(LinkBuilders linkBuilders, final List<SyndLink> linkList, final MediaType mediaType, final IGroup group) {
		// Without link builders no links are added, and callers still attach the empty list.
		if (linkBuilders == null) {
			return;
		}
		// The group's Id string is the sub-resource segment, so every link here is relative to
		// /security/groups/[id].
		final String id = group.getId().toString();
		// System links come from Wink's system-links builder; relativize(true) makes all of these
		// URLs relative rather than absolute.
		linkBuilders.createSystemLinksBuilder()	.subResource(id).relativize( true ).build(linkList);

		// The edit link and the describedby link both point at the group's own URL; only
		// describedby carries the media type.
		linkBuilders.createSingleLinkBuilder().subResource(id).rel("edit").	relativize( true ).build(linkList);
		linkBuilders.createSingleLinkBuilder().subResource(id).rel("describedby").type(mediaType).relativize( true ).build(linkList);

		// add "up"
		Iterator<IGroup> parentGroup = group.getParentGroups();
		// One "up" link is added per parent group, so a group with several parents gets several
		// "up" links and a group with none gets none.
		while( parentGroup.hasNext() ) {
			linkBuilders.createSingleLinkBuilder().subResource( parentGroup.next().getId().toString() ).rel("up").type(mediaType).relativize( true ).build(linkList);
		}

		// add "down"
		linkBuilders.createSingleLinkBuilder().subResource( id + "/subgroups" ).rel("down").type(mediaType).relativize( true ).build(linkList);
	}
	
	/**
	 * Splits a comma-separated string into Ids: "12,34" gives [Id("12"), Id("34")].
	 * StringTokenizer skips empty tokens, so "12,,34" also gives two Ids and "" gives an empty
	 * list. Spaces are not trimmed, so "12, 34" passes " 34", with its space, to the Id
	 * constructor.
	 */
	private List<Id> getListOfIds(String commaDelimitedString) {
		List<Id> listOfIds = new ArrayList<Id>();
		
		StringTokenizer st = new StringTokenizer(commaDelimitedString, ",");
		while (st.hasMoreTokens()) {
			listOfIds.add(new Id(st.nextToken()));
		}
		
		return listOfIds;
	}
}
