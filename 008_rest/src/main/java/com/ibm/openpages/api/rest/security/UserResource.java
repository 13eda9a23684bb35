/*
 * Serves REST endpoints under /security/users that read, create and update users and manage their
 * groups, permissions, roles, passwords, profiles and impersonations. Each call builds its
 * services from the current request and response through getServiceFactory, then resolves the
 * target user from the path id, as an OpenPages Id or, when isName is "true", as a user name.
 * Results are turned into marshalling types through the *Utils helpers and a fresh ObjectFactory.
 * Create and update also reconcile profile associations and the preferred profile, catching
 * profile errors so the user data is still returned. The role endpoints resolve a role template
 * and a folder context through the private getParentFolder helpers.
 */
package com.ibm.openpages.api.rest.security;

import com.ibm.openpages.api.AccessDeniedException;
import com.ibm.openpages.api.configuration.IProfile;
import com.ibm.openpages.api.marshalling.ApplicationPermissionType;
import com.ibm.openpages.api.marshalling.GroupType;
import com.ibm.openpages.api.marshalling.ObjectFactory;
import com.ibm.openpages.api.marshalling.RoleAssignmentType;
import com.ibm.openpages.api.marshalling.UserType;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.resource.IFolder;
import com.ibm.openpages.api.resource.IGRCObject;
import com.ibm.openpages.api.rest.resource.BaseResource;
import com.ibm.openpages.api.rest.resource.utils.ApplicationPermissionUtils;
import com.ibm.openpages.api.rest.resource.utils.GroupUtils;
import com.ibm.openpages.api.rest.resource.utils.IdentifierUtils;
import com.ibm.openpages.api.rest.resource.utils.RoleAssignmentUtils;
import com.ibm.openpages.api.rest.resource.utils.UserUtils;
import com.ibm.openpages.api.security.GroupOptions;
import com.ibm.openpages.api.security.IApplicationPermission;
import com.ibm.openpages.api.security.IGroup;
import com.ibm.openpages.api.security.IRoleAssignment;
import com.ibm.openpages.api.security.IRoleTemplate;
import com.ibm.openpages.api.security.IUser;
import com.ibm.openpages.api.security.UserInfo;
import com.ibm.openpages.api.service.IConfigurationService;
import com.ibm.openpages.api.service.IMetaDataService;
import com.ibm.openpages.api.service.IResourceService;
import com.ibm.openpages.api.service.ISecurityService;
import com.ibm.openpages.api.service.IServiceFactory;
import com.openpages.aurora.util.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;

import org.apache.wink.server.utils.LinkBuilders;

/**
 * Holds no fields, so no state is shared between requests; each handler builds its own services.
 */
@Path("/security/users")
public class UserResource extends BaseResource {

    /**
     * Returns one user with its available profile names and preferred profile name filled in as
     * far as they can be read.
     */
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    @Path("{id}")
    public Object getUserById(@Context HttpServletRequest request,
            @Context HttpServletResponse response,
            @Context LinkBuilders linkBuilders,
            @PathParam("id") String id,
            @DefaultValue("false") @QueryParam("isName") String isName) {

        IServiceFactory serviceFactory = getServiceFactory(request, response);
        ISecurityService securityService = serviceFactory.createSecurityService();
        IConfigurationService configService = serviceFactory.createConfigurationService();
        IUser user = null;
        IProfile preferredProfile = null;

        // Boolean.valueOf is true only for "true" in any letter case, so isName=yes still allows
        // Id lookup. An id accepted by isOpenPagesId is looked up as an Id unless isName forces a
        // lookup by name; any other string is always treated as a user name.
        if (IdentifierUtils.isOpenPagesId(id) && !Boolean.valueOf(isName)) {
            user = securityService.getUser((IdentifierUtils.getIdForString(id)));
        } else {
            user = securityService.getUser((id));
        }

        ObjectFactory objectFactory = new ObjectFactory();
        UserUtils userUtils = new UserUtils(user);
        UserType userType = userUtils.getUserType(objectFactory);
        List<IProfile> profiles;

        try {
            // Profile lookup failures are swallowed below, so the core user fields are returned
            // even when profiles cannot be read.
            profiles = configService.getProfiles(user);
            if (profiles.size() > 0) {
                // Names are appended to the list returned by the getter, which fills the
                // UserType's list in place rather than setting a new one.
                List<String> profileNames = userType.getAvailableProfileNames();
                for (IProfile profile : profiles) {
                    profileNames.add(profile.getName());
                }
            }
        }
        catch (Exception e) {
            // Try to set as many fields as possible even if the profiles cannot be retrieved
        }

        // Runs separately from the profile list so that a failure in one lookup does not skip the
        // other.
        try {
            if (user != null) {
                // Try get the user's preferred profile
                preferredProfile = configService.getPreferredProfile(user);
            }
        }
        catch (Exception e) {
            // Try to set as many fields as possible even if the preferred profile cannot be retrieved
        }

        // When no preferred profile was found or its lookup failed, the field is left as UserUtils
        // produced it.
        if (preferredProfile != null) {
            userType.setPreferredProfileName(preferredProfile.getName());
        }
        return (userType);
    }

    /**
     * Returns every group of the user, each converted through GroupUtils; a user with no groups
     * yields an empty list.
     */
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    @Path("{id}/groups")
    public List<GroupType> getAssociatedGroupsByUserId(@Context HttpServletRequest request,
            @Context HttpServletResponse response,
            @Context LinkBuilders linkBuilders,
            @PathParam("id") String id,
            @DefaultValue("false") @QueryParam("isName") String isName) {
        List<GroupType> groupTypeList = new ArrayList<GroupType>();
        IServiceFactory serviceFactory = getServiceFactory(request, response);
        ISecurityService securityService = serviceFactory.createSecurityService();
        IUser user = null;

        // Same id-or-name resolution as getUserById.
        if (IdentifierUtils.isOpenPagesId(id) && !Boolean.valueOf(isName)) {
            user = securityService.getUser((IdentifierUtils.getIdForString(id)));
        } else {
            user = securityService.getUser((id));
        }

        // The user is dereferenced without a null check, so resolving it must succeed for this
        // endpoint to return.
        Iterator<IGroup> iteratorGroup = user.getGroups();
        ObjectFactory objectFactory = new ObjectFactory();

        while (iteratorGroup.hasNext()) {
            GroupUtils groupUtils = new GroupUtils(iteratorGroup.next());
            groupTypeList.add(groupUtils.getGroupType(objectFactory));
        }
        return (groupTypeList);
    }

    /**
     * Returns each application permission of the user as an ApplicationPermissionType, in the
     * order the iterator yields them.
     */
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    @Path("{id}/permissions")
    public List<ApplicationPermissionType> getApplicationPermissionByUserId(@Context HttpServletRequest request,
            @Context HttpServletResponse response,
            @Context LinkBuilders linkBuilders,
            @PathParam("id") String id,
            @DefaultValue("false") @QueryParam("isName") String isName) {
        List<ApplicationPermissionType> permissionTypeList = new ArrayList<ApplicationPermissionType>();
        IServiceFactory serviceFactory = getServiceFactory(request, response);
        ISecurityService securityService = serviceFactory.createSecurityService();
        IUser user = null;

        if (IdentifierUtils.isOpenPagesId(id) && !Boolean.valueOf(isName)) {
            user = securityService.getUser((IdentifierUtils.getIdForString(id)));
        } else {
            user = securityService.getUser((id));
        }

        // The user is dereferenced directly, as in the group endpoint.
        Iterator<IApplicationPermission> iteratorPermission = user.getPermissions();
        ObjectFactory objectFactory = new ObjectFactory();

        while (iteratorPermission.hasNext()) {
            ApplicationPermissionUtils applicationPermissionUtils = new ApplicationPermissionUtils(iteratorPermission.next());
            permissionTypeList.add(applicationPermissionUtils.getApplicationPermissionType(objectFactory));
        }
        return (permissionTypeList);

    }

    /**
     * Returns each role assignment of the user converted through RoleAssignmentUtils.
     */
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    @Path("{id}/roles")
    public List<RoleAssignmentType> getAssociatedRolesByUserId(@Context HttpServletRequest request,
            @Context HttpServletResponse response,
            @Context LinkBuilders linkBuilders,
            @PathParam("id") String id,
            @DefaultValue("false") @QueryParam("isName") String isName) {
        List<RoleAssignmentType> roleAssignmentTypeList = new ArrayList<RoleAssignmentType>();
        IServiceFactory serviceFactory = getServiceFactory(request, response);
        ISecurityService securityService = serviceFactory.createSecurityService();
        IUser user = null;

        if (IdentifierUtils.isOpenPagesId(id) && !Boolean.valueOf(isName)) {
            user = securityService.getUser((IdentifierUtils.getIdForString(id)));
        } else {
            user = securityService.getUser((id));
        }

        // The user is dereferenced directly, as in the group endpoint.
        Iterator<IRoleAssignment> iteratorRoleAssignment = user.getRoleAssignments();
        ObjectFactory objectFactory = new ObjectFactory();

        while (iteratorRoleAssignment.hasNext()) {
            RoleAssignmentUtils roleAssignmentUtils = new RoleAssignmentUtils(iteratorRoleAssignment.next());
            roleAssignmentTypeList.add(roleAssignmentUtils.getRoleAssignmentType(objectFactory));
        }
        return (roleAssignmentTypeList);

    }

    /**
     * Creates a user from the request body, places it in the listed groups, then associates
     * profiles and sets the preferred profile, returning the stored user as a UserType.
     */
    @POST
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public Object createUser(UserType userType,
            @Context HttpServletRequest request,
            @Context HttpServletResponse response,
            @Context LinkBuilders linkBuilders) throws Exception {
        IServiceFactory serviceFactory = getServiceFactory(request, response);
        ISecurityService securityService = serviceFactory.createSecurityService();
        IConfigurationService configService = serviceFactory.createConfigurationService();

        // The locale ISO code must be non-null here, since the Locale constructor throws
        // NullPointerException on null; updateUser instead skips a null code.
        UserInfo userInfo = new UserInfo(userType.getUserName(), userType.getFirstName(), userType.getLastName(), userType.getMiddleName(),
                null, new Locale(userType.getLocaleISOCode()));
        userInfo.setDescription(userType.getDescription());
        // Two spellings of the email field are accepted: emailAddress wins when StringUtil.isGood
        // accepts it, otherwise emailAdress is used as is.
        userInfo.setEmail(StringUtil.isGood(userType.getEmailAddress()) ? userType.getEmailAddress() : userType.getEmailAdress());
        userInfo.setEnabled(userType.isIsEnabled());
        userInfo.setPassword(userType.getPassword());

        List<IGroup> groupList = new ArrayList<IGroup>();
        int noOfgroups = 0;

        // A missing groups element or missing group list leaves the count at zero, so the user is
        // created with an empty group list.
        if ((userType.getGroups() != null) && (userType.getGroups().getGroup() != null)) {
            noOfgroups = userType.getGroups().getGroup().size();
        }
        GroupOptions options = new GroupOptions();
        // Members are not needed just to pass the group to createUser, so they are not loaded.
        options.setIncludeMembers(false);
        // Group assignation
        for (int i = 0; i < noOfgroups; i++) {
            // Each group entry is looked up by Id when it carries one, otherwise by its group
            // name; with both present the Id wins.
            if (userType.getGroups().getGroup().get(i).getId() != null) {
                Id id = new Id(userType.getGroups().getGroup().get(i).getId());
                groupList.add(securityService.getGroup(id, options));
            } else {
                String groupName = userType.getGroups().getGroup().get(i).getGroupName();
                groupList.add(securityService.getGroup(groupName, options));
            }
        }

        IUser user = null;
        // The user and its group memberships are created before any profile work, so a profile
        // failure below does not prevent creation.
        user = securityService.createUser(userInfo, groupList);
        List<String> profileNames = null;
        try {
            profileNames = userType.getAvailableProfileNames();

            // Include preferred profile in the associated profiles list
            String preferredProfileName = userType.getPreferredProfileName();
            // Adding the preferred profile makes sure it ends up associated. Example: available
            // [A] and preferred B gives [A, B]; preferred A leaves [A].
            if (preferredProfileName != null && !profileNames.contains(preferredProfileName)) {
                profileNames.add(preferredProfileName);
            }

            // With no names at all, nothing is associated and the response lists whatever profiles
            // the new user already has.
            if (profileNames.size() > 0) {
                List<Id> profileIds = profileNamesToProfileIds(configService, userType, profileNames);
                configService.associateProfilesToUser(user.getId(), profileIds);
            } else {
                // No available profiles specified, return associated profile names
                profileNames = new ArrayList<String>();
                List<IProfile> profileList = configService.getProfiles(user);

                for (IProfile p : profileList) {
                    profileNames.add(p.getName());
                }
            }
        }
        catch (Exception e) {
            // Try to set as many fields as possible even if the profiles cannot be updated
            profileNames.clear();
        }

        // A named preferred profile is looked up and set only if it exists; with no name given,
        // the current preferred profile is read for the response instead.
        IProfile preferredProfile = null;
        try {
            if (userType.getPreferredProfileName() != null) {
                // Preferred profile by profile name
                preferredProfile = configService.getProfile(userType.getPreferredProfileName());

                if (preferredProfile != null) {
                    configService.setPreferredProfile(preferredProfile, user);
                }
            } else {
                // Try get the user's preferred profile
                preferredProfile = configService.getPreferredProfile(user);
            }
        }
        catch (Exception e) {
            // Try to set as many fields as possible even if the preferred profile cannot be assigned
            preferredProfile = null;
        }

        // The response is built from the created IUser, not from the request body, and then
        // receives the profile details gathered above.
        ObjectFactory objectFactory = new ObjectFactory();
        UserUtils userUtils = new UserUtils(user);
        UserType createdUserType = userUtils.getUserType(objectFactory);
        userUtils.setProfileInfo(createdUserType, preferredProfile, profileNames);
        return (createdUserType);
    }

    /**
     * Maps profile names to Ids by looking each up in the configuration service, skipping names
     * with no matching profile. Names are read from userType's available profile names; the
     * profileNames argument is not read.
     */
    private List<Id> profileNamesToProfileIds(IConfigurationService configService, UserType userType, List<String> profileNames) {
        List<Id> profileIds = new ArrayList<Id>();
        for (String profileName : userType.getAvailableProfileNames()) {
            IProfile profile = configService.getProfile(profileName);
            if (profile != null) {
                profileIds.add(profile.getId());
            }
        }
        return profileIds;
    }

    /**
     * Assigns a role template to the user in the folder given by the context parameter, returning
     * 200 with no body.
     */
    @POST
    @Path("{id}/roles")
    public Response assignRole(@Context HttpServletRequest request,
            @Context HttpServletResponse response,
            @PathParam("id") String id,
            @QueryParam("role") String roleId,
            @QueryParam("context") String grcObjectId) throws Exception {
        IServiceFactory serviceFactory = getServiceFactory(request, response);
        ISecurityService securityService = serviceFactory.createSecurityService();

        IUser user = null;
        // Unlike the other endpoints, no isName parameter is read, so a user name that
        // isOpenPagesId accepts is always looked up as an Id.
        if (IdentifierUtils.isOpenPagesId(id)) {
            user = securityService.getUser((IdentifierUtils.getIdForString(id)));
        } else {
            // use the id param as a name
            user = securityService.getUser((id));
        }

        IRoleTemplate roleTemplate = null;
        // The role parameter follows the same rule: an accepted Id is used as an Id, anything else
        // as a role template name.
        if (IdentifierUtils.isOpenPagesId(roleId)) {
            roleTemplate = securityService.getRoleTemplate((IdentifierUtils.getIdForString(roleId)));
        } else {
            // use the role param as a name
            roleTemplate = securityService.getRoleTemplate((roleId));
        }

        // The context is either a GRC object, whose parent folder is used, or a type name, whose
        // root folder is used.
        securityService.assignRole(user, roleTemplate, getParentFolder(serviceFactory, grcObjectId));
        return Response.status(Status.OK).build();
    }

    /**
     * Sets a new password from the body's password field for the user named by the path.
     */
    @PUT
    @Path("{id}/password")
    public Response resetPassword(UserType userType,
            @Context HttpServletRequest request,
            @Context HttpServletResponse response,
            @PathParam("id") String id,
            @DefaultValue("false") @QueryParam("isName") String isName) throws Exception {
        IServiceFactory serviceFactory = getServiceFactory(request, response);
        ISecurityService securityService = serviceFactory.createSecurityService();

        IUser user = null;
        if (IdentifierUtils.isOpenPagesId(id) && !Boolean.valueOf(isName)) {
            user = securityService.getUser((IdentifierUtils.getIdForString(id)));
        } else {
            // use the id param as a name
            user = securityService.getUser((id));
        }

        // The canChangePassword flag is enforced only when the caller is changing their own
        // password; this method makes no such check when the target is a different user.
        if (securityService.getCurrentUser().equals(user) && !user.canChangePassword()) {
            Response jaxrsResponse = createResponse(Status.BAD_REQUEST, "User cannot change the password");
            throw new WebApplicationException(jaxrsResponse);
        }

        // Only the password field of the body is read.
        user.changePassword(userType.getPassword());

        return Response.status(Status.OK).build();
    }

    /**
     * Updates the user's fields and flags from the body, persists them, reconciles profile
     * associations and returns a freshly read view of the user.
     */
    @PUT
    @Produces(MediaType.APPLICATION_JSON)
    @Path("{id}")
    public Object updateUser(UserType userType,
            @Context HttpServletRequest request,
            @Context HttpServletResponse response,
            @PathParam("id") String id,
            @DefaultValue("false") @QueryParam("isName") String isName) throws Exception {

        IServiceFactory serviceFactory = getServiceFactory(request, response);
        ISecurityService securityService = serviceFactory.createSecurityService();
        IConfigurationService configService = serviceFactory.createConfigurationService();

        IUser user = null;

        if (IdentifierUtils.isOpenPagesId(id) && !Boolean.valueOf(isName)) {
            user = securityService.getUser((IdentifierUtils.getIdForString(id)));
        } else {
            user = securityService.getUser((id));
        }

        // Update data for user
        if (StringUtil.isGood(userType.getEmailAddress())) {
            user.setEmailAddress(userType.getEmailAddress());
        } else {
            if (userType.getEmailAdress() != null) {
                user.setEmailAddress(userType.getEmailAdress());
            }
        }

        if (userType.getFirstName() != null) {
            user.setFirstName(userType.getFirstName());
        }

        if (userType.getLastName() != null) {
            user.setLastName(userType.getLastName());
        }

        if (userType.getDescription() != null) {
            user.setDescription(userType.getDescription());
        }

        if (userType.getLocaleISOCode() != null) {
            user.setLocale(new Locale(userType.getLocaleISOCode()));
        }

        // This flag, the expiry days, the lock flag and the enable flag are read as primitives, so
        // unlike the string fields there is no unchanged case: the request's value always applies.
        // Setters run only when the value differs from the current state.
        boolean updateCanChangePasswordFlag = userType.isCanChangePassword();

        if (updateCanChangePasswordFlag) {
            if (!user.canChangePassword()) {
                user.setCanChangePassword(new Boolean(true));
            }
        } else {
            if (user.canChangePassword()) {
                user.setCanChangePassword(new Boolean(false));
            }
        }

        int days = userType.getPasswordExpiresInDays();

        // Always written, so a body without the field sets whatever default
        // getPasswordExpiresInDays returns.
        user.setPasswordExpiresInDays(new Integer(days));

        boolean lockFlag = userType.isIsLocked();
        if (lockFlag) {
            if (!user.isLocked()) {
                user.lock();
            }

        } else {
            if (user.isLocked()) {
                user.unlock();
            }
        }

        boolean enableFlag = userType.isIsEnabled();
        if (enableFlag) {
            if (!user.isEnabled()) {
                user.enable();
            }
        } else {
            if (user.isEnabled()) {
                user.disable();
            }
        }

        // once all is user properties on the user will be updated. Persist the changes
        user.update();

        List<String> profileNames = userType.getAvailableProfileNames();

        // Include preferred profile in the associated profiles list
        String preferredProfileName = userType.getPreferredProfileName();
        // Same rule as in createUser: the preferred profile is added to the names that must stay
        // associated.
        if (preferredProfileName != null && !profileNames.contains(preferredProfileName)) {
            profileNames.add(preferredProfileName);
        }

        // Read outside the try, so a failure to list the current associations propagates out of
        // the endpoint.
        List<IProfile> associatedProfiles = configService.getProfiles(user);
        try {
            // Any currently associated profile whose name is absent from the list is removed, then
            // the requested ones are associated. Example: associated A, B, C with request [B] and
            // preferred D gives names [B, D]; A and C are disassociated and B is kept.
            if (profileNames.size() > 0) {
                List<Id> profileIdsToRemove = new ArrayList<Id>();
                for (IProfile p : associatedProfiles) {
                    if (!profileNames.contains(p.getName())) {
                        profileIdsToRemove.add(p.getId());
                    }
                }

                if (profileIdsToRemove.size() > 0) {
                    configService.disassociateProfilesFromUser(user.getId(), profileIdsToRemove);
                }

                List<Id> profileIds = profileNamesToProfileIds(configService, userType, profileNames);
                configService.associateProfilesToUser(user.getId(), profileIds);
            } else {
                // No available profiles specified, return associated profile names
                List<IProfile> profileList = configService.getProfiles(user);
                profileNames = new ArrayList<String>();

                for (IProfile p : profileList) {
                    profileNames.add(p.getName());
                }
            }
        }
        catch (Exception e) {
            // Try to set as many fields as possible even if the profiles cannot be updated
            profileNames.clear();
        }

        // Mirrors createUser: set the named preferred profile if it exists, otherwise report the
        // existing one, and drop it on any failure.
        IProfile preferredProfile = null;
        try {
            if (userType.getPreferredProfileName() != null) {
                // Preferred profile by profile name
                preferredProfile = configService.getProfile(userType.getPreferredProfileName());

                if (preferredProfile != null) {
                    configService.setPreferredProfile(preferredProfile, user);
                }
            } else if (user != null) {
                // Try get the user's preferred profile
                preferredProfile = configService.getPreferredProfile(user);
            }
        }
        catch (Exception e) {
            // Try to set as many fields as possible even if the preferred profile cannot be assigned
            preferredProfile = null;
        }

        // Get an updated view of the user
        IUser finalUser = null;

        // The user is fetched again so the response reflects what was persisted rather than the
        // in-memory object that was modified.
        if (IdentifierUtils.isOpenPagesId(id) && !Boolean.valueOf(isName)) {
            finalUser = securityService.getUser(IdentifierUtils.getIdForString(id));
        } else {
            // use the id param as a name
            finalUser = securityService.getUser(id);
        }

        ObjectFactory objectFactory = new ObjectFactory();
        UserUtils userUtils = new UserUtils(finalUser);
        UserType updatedUserType = userUtils.getUserType(objectFactory);
        // The profile list and preferred profile reported are the ones computed above, which may
        // be empty after a caught failure.
        userUtils.setProfileInfo(updatedUserType, preferredProfile, profileNames);
        return (updatedUserType);
    }

    /**
     * Revokes every role assignment the user has for the given role template in the given folder
     * context, returning 200 even when none match.
     */
    @DELETE
    @Path("{id}/roles")
    public Response revokeRole(@Context HttpServletRequest request,
            @Context HttpServletResponse response,
            @PathParam("id") String id,
            @DefaultValue("") @QueryParam("role") String roleId,
            @DefaultValue("") @QueryParam("context") String grcObjectId,
            @DefaultValue("false") @QueryParam("isName") String isName) throws Exception {

        IServiceFactory serviceFactory = getServiceFactory(request, response);
        ISecurityService securityService = serviceFactory.createSecurityService();

        IUser user = null;
        // Here isName is honoured, unlike in assignRole.
        if ((IdentifierUtils.isOpenPagesId(id)) && !Boolean.valueOf(isName)) {
            user = securityService.getUser((IdentifierUtils.getIdForString(id)));
        } else {
            // use the id param as a name
            user = securityService.getUser((id));
        }

        IRoleTemplate roleTemplate = null;
        if (IdentifierUtils.isOpenPagesId(roleId)) {
            roleTemplate = securityService.getRoleTemplate((IdentifierUtils.getIdForString(roleId)));
        } else {
            // use the role param as a name
            roleTemplate = securityService.getRoleTemplate((roleId));
        }

        // All matching assignments are revoked one by one as the iterator yields them.
        Iterator<IRoleAssignment> iterator = securityService.getRoleAssignments(user, roleTemplate, getParentFolder(serviceFactory, grcObjectId));

        while (iterator.hasNext()) {
            IRoleAssignment roleAssignment = iterator.next();
            roleAssignment.revoke();
        }

        return Response.status(Status.OK).build();
    }

    /**
     * Returns the Ids the user impersonates, as strings from Id.toString.
     */
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    @Path("{id}/impersonates")
    public List<String> getUserImpersonates(@Context HttpServletRequest request,
            @Context HttpServletResponse response,
            @Context LinkBuilders linkBuilders,
            @PathParam("id") String id,
            @DefaultValue("false") @QueryParam("isName") String isName) {
        List<String> impersonatesList = new ArrayList<String>();
        IServiceFactory serviceFactory = getServiceFactory(request, response);
        ISecurityService securityService = serviceFactory.createSecurityService();
        IUser user = null;

        if (IdentifierUtils.isOpenPagesId(id) && !Boolean.valueOf(isName)) {
            user = securityService.getUser((IdentifierUtils.getIdForString(id)));
        } else {
            user = securityService.getUser((id));
        }

        // Only a security administrator or the user themself may see this list; anyone else gets
        // AccessDeniedException.
        if (!securityService.isSecurityAdministrator() && !securityService.getCurrentUser().getId().equals(user.getId())) {
            throw new AccessDeniedException("Must be security administrator to view impersonations for other users.");
        }

        // Ids are taken from the resolved user, so a name given in the path still yields Ids here.
        final List<Id> ids = securityService.getActorImpersonates(user.getId());
        for (final Id id2 : ids) {
            impersonatesList.add(id2.toString());
        }

        return (impersonatesList);
    }

    // Returns the parent folder of the passed in object id. Otherwise treats the value as a type name and returns that type's root folder.
    private IFolder getParentFolder(IServiceFactory serviceFactory, String objectIdOrTypeName) {
        // The choice depends only on IdentifierUtils.isOpenPagesId: accepted values are read as
        // GRC object Ids, all others as type names.
        return ((IdentifierUtils.isOpenPagesId(objectIdOrTypeName)) ? getObjectParentFolder(serviceFactory, objectIdOrTypeName) : getTypeRootFolder(
                serviceFactory, objectIdOrTypeName));
    }

    // Returns the parent folder of the passed in id
    private IFolder getObjectParentFolder(IServiceFactory serviceFactory, String grcObjectId) {
        IResourceService resourceService = serviceFactory.createResourceService();
        // The object is dereferenced directly, so the Id must resolve to an existing GRC object.
        IGRCObject object = resourceService.getGRCObject(new Id(grcObjectId));
        return (object.getParentFolder());
    }

    // Returns the root folder for the passed in type
    private IFolder getTypeRootFolder(IServiceFactory serviceFactory, String typeName) {
        IResourceService resourceService = serviceFactory.createResourceService();
        IMetaDataService metadataService = serviceFactory.createMetaDataService();
        // The type is looked up by name and dereferenced directly, so the name must match a known
        // type.
        Id folderId = metadataService.getType(typeName).getRootFolderId();
        return (resourceService.getFolder(folderId));
    }
}
