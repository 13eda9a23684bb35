// Stand-in for the platform's SecurityService: a session's view of the user store; changes to users, groups and roles need a security administrator.
package com.openpages.sdk.security;

import com.openpages.aurora.service.security.AuroraAccessToken;
import com.openpages.sdk.OpenpagesServiceException;
import com.openpages.sdk.OpenpagesSession;
import com.openpages.sdk.OpenpagesSessionException;
import com.openpages.sdk.admin.ErrorMessageCache;
import com.openpages.sdk.common.IllegalOperationException;
import com.openpages.sdk.common.OpenpagesException;
import com.openpages.sdk.repository.ResourceId;
import com.openpages.sdk.security.role.RoleAssignment;
import com.openpages.sdk.security.role.RoleAssignmentFailedException;
import com.openpages.sdk.security.role.RoleAssignmentOptions;
import com.openpages.sdk.security.role.RoleException;
import com.openpages.sdk.security.role.RoleTemplate;
import com.openpages.sdk.security.role.RoleTemplateAcl;
import com.openpages.sdk.security.role.RoleTemplateId;
import com.openpages.sdk.security.role.RoleTemplateNotFoundException;
import com.openpages.sdk.security.role.RoleTemplateOptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SecurityService {

    /** The permission that makes a user a security administrator. */
    static final String ADMIN = "ADMIN";

    /** Message codes: access denied; a role that cannot be assigned or revoked; an operation on oneself; an object not found. */
    static final int ACCESS_DENIED = -5500;
    static final int ROLE_FAILED = -3814;
    static final int NOT_ALLOWED = -8;
    static final int NOT_FOUND = -3807;

    private final OpenpagesSession session;

    public SecurityService(OpenpagesSession session) {
        this.session = session;
    }

    // ----- who is signed in

    public boolean isSecurityAdministrator() throws OpenpagesSessionException, OpenpagesServiceException {
        return SecurityStore.hasPermission(session.getUserName(), ADMIN);
    }

    public boolean isSecurityAdministrator(ActorId actorId) throws OpenpagesSessionException, OpenpagesServiceException {
        try {
            return SecurityStore.hasPermission(SecurityStore.getActor(actorId).getName(), ADMIN);
        }
        catch (ActorNotFoundException e) {
            throw serviceError(e);
        }
    }

    public boolean isSuperUser(ActorId actorId) throws OpenpagesSessionException, OpenpagesServiceException {
        return SecurityStore.isSuperUser(actorId);
    }

    public boolean hasPermission(String permission) throws OpenpagesSessionException, OpenpagesServiceException {
        return SecurityStore.hasPermission(session.getUserName(), permission);
    }

    // ----- users and groups

    public User getUser(ActorId actorId) throws OpenpagesSessionException, OpenpagesServiceException, ActorNotFoundException {
        return SecurityStore.getUser(actorId);
    }

    public User getUser(String name) throws OpenpagesSessionException, OpenpagesServiceException, ActorNotFoundException {
        return SecurityStore.getUser(name);
    }

    public Group getGroup(ActorId actorId) throws OpenpagesSessionException, OpenpagesServiceException, ActorNotFoundException {
        return SecurityStore.getGroup(actorId, true);
    }

    public Group getGroup(String name) throws OpenpagesSessionException, OpenpagesServiceException, ActorNotFoundException {
        return SecurityStore.getGroup(name, true);
    }

    public Group getGroupWithoutMembers(ActorId actorId) throws OpenpagesSessionException, OpenpagesServiceException,
            ActorNotFoundException {
        return SecurityStore.getGroup(actorId, false);
    }

    public Group getGroupWithoutMembers(String name) throws OpenpagesSessionException, OpenpagesServiceException,
            ActorNotFoundException {
        return SecurityStore.getGroup(name, false);
    }

    public Actor getActor(ActorId actorId) throws OpenpagesSessionException, OpenpagesServiceException, ActorNotFoundException {
        return SecurityStore.getActor(actorId);
    }

    public Actor getActor(String name) throws OpenpagesSessionException, OpenpagesServiceException, ActorNotFoundException {
        return SecurityStore.getActor(name);
    }

    public boolean isUser(ActorId actorId) throws OpenpagesSessionException, OpenpagesServiceException, ActorNotFoundException {
        return SecurityStore.getActor(actorId).isUser();
    }

    public List getUserList() throws OpenpagesSessionException, OpenpagesServiceException {
        return SecurityStore.list(Actor.USER, false);
    }

    public List getActiveUserList() throws OpenpagesSessionException, OpenpagesServiceException {
        return SecurityStore.list(Actor.USER, true);
    }

    public List getGroupList() throws OpenpagesSessionException, OpenpagesServiceException {
        return SecurityStore.list(Actor.GROUP, false);
    }

    public List getActiveGroupList() throws OpenpagesSessionException, OpenpagesServiceException {
        return SecurityStore.list(Actor.GROUP, true);
    }

    public List getTopLevelGroups() throws OpenpagesSessionException, OpenpagesServiceException {
        return SecurityStore.topLevelGroups();
    }

    /** The groups the signed-in user may administer: every group for a security administrator, else those granted to it. */
    public List getAllAccessibleGroups(boolean includeEntityGroups) throws OpenpagesSessionException,
            OpenpagesServiceException {
        List<Actor> result = new ArrayList<Actor>();
        boolean admin = isSecurityAdministrator();
        List<ActorId> granted = new ArrayList<ActorId>();
        try {
            ActorId self = SecurityStore.getActor(session.getUserName()).getActorId();
            for (ActorAcl acl : SecurityStore.getActorAcls(Arrays.asList(self), null)) {
                granted.add(acl.getSecurableActorId());
            }
        }
        catch (ActorNotFoundException e) {
            // a user no longer in the store is granted no group
        }
        for (Actor group : SecurityStore.list(Actor.GROUP, false)) {
            if ((admin || granted.contains(group.getActorId()))
                && (includeEntityGroups || ((Group) group).getContextResourceId() == null)) {
                result.add(group);
            }
        }
        return result;
    }

    public List<Actor> getGroupMemberList(ActorId groupId) throws OpenpagesSessionException, OpenpagesServiceException,
            ActorNotFoundException {
        return SecurityStore.getGroupMembers(groupId, true);
    }

    public List<Actor> getGroupMemberList(ActorId groupId, boolean includeEntityGroups) throws OpenpagesSessionException,
            OpenpagesServiceException, ActorNotFoundException {
        return SecurityStore.getGroupMembers(groupId, includeEntityGroups);
    }

    public boolean isUserMemberOfGroup(ActorId groupId, ActorId actorId, boolean recursive, boolean includeGroups)
            throws OpenpagesSessionException, OpenpagesServiceException {
        return SecurityStore.isMember(groupId, actorId, recursive);
    }

    public User createUser(User user) throws OpenpagesSessionException, OpenpagesServiceException,
            ActorAlreadyExistException, PasswordPolicyException {
        requireAdministrator();
        return SecurityStore.createUser(user, user.getPassword());
    }

    public Group createGroup(Group group) throws OpenpagesSessionException, OpenpagesServiceException,
            ActorAlreadyExistException {
        requireAdministrator();
        return SecurityStore.createGroup(group);
    }

    /** A group in a parent group; an entity group (the security domain of a new object) is made for whoever makes the object. */
    public Group createGroup(ActorId parentId, Group group) throws OpenpagesSessionException, OpenpagesServiceException,
            ActorAlreadyExistException {
        if (group.getContextResourceId() == null) {
            requireAdministrator();
        }
        try {
            return SecurityStore.createGroup(group, parentId);
        }
        catch (ActorNotFoundException e) {
            throw serviceError(e);
        }
    }

    /** Saves the user; a password set on it is changed too (and must meet the password policy). */
    public void updateUser(User user) throws OpenpagesSessionException, OpenpagesServiceException, ActorNotFoundException,
            PasswordPolicyException {
        requireAdministratorOrSelf(user.getActorId());
        try {
            SecurityStore.update(user);
        }
        catch (ActorAlreadyExistException e) {
            throw serviceError(e);
        }
        if (user.getPassword() != null) {
            SecurityStore.changePassword(user.getName(), user.getPassword());
        }
    }

    public void updateGroup(Group group) throws OpenpagesSessionException, OpenpagesServiceException,
            ActorNotFoundException {
        requireAdministrator();
        try {
            SecurityStore.update(group);
        }
        catch (ActorAlreadyExistException e) {
            throw serviceError(e);
        }
    }

    public void deleteUser(ActorId actorId) throws OpenpagesSessionException, OpenpagesServiceException,
            ActorNotFoundException {
        requireAdministrator();
        SecurityStore.delete(actorId);
    }

    public void deleteGroup(ActorId actorId) throws OpenpagesSessionException, OpenpagesServiceException,
            ActorNotFoundException {
        requireAdministrator();
        SecurityStore.delete(actorId);
    }

    public void addGroupMember(ActorId memberId, ActorId groupId) throws OpenpagesSessionException,
            OpenpagesServiceException, ActorNotFoundException, MemberAlreadyExistException, InvalidMembershipException {
        requireAdministrator();
        SecurityStore.addMember(memberId, groupId);
    }

    public void removeGroupMember(ActorId memberId, ActorId groupId) throws OpenpagesSessionException,
            OpenpagesServiceException, ActorNotFoundException {
        requireAdministrator();
        SecurityStore.removeMember(memberId, groupId);
    }

    public void lockUser(ActorId userId) throws OpenpagesSessionException, OpenpagesServiceException {
        setLocked(userId, true);
    }

    public void unlockUser(ActorId userId) throws OpenpagesSessionException, OpenpagesServiceException {
        setLocked(userId, false);
    }

    /** A user changes its own password; a security administrator anyone's. */
    public void changePassword(String userName, String newPassword) throws OpenpagesSessionException,
            OpenpagesServiceException, PasswordPolicyException {
        if (!userName.equals(session.getUserName())) {
            requireAdministrator();
        }
        try {
            SecurityStore.changePassword(userName, newPassword);
        }
        catch (ActorNotFoundException e) {
            throw serviceError(e);
        }
    }

    /** Anonymizes another user (not the signed-in one); needs a security administrator. */
    public void anonymizeUser(ActorId userId, String anonymizedText) throws OpenpagesSessionException,
            OpenpagesServiceException, IllegalOperationException {
        try {
            if (!isSecurityAdministrator() || SecurityStore.getActor(userId).getName().equals(session.getUserName())) {
                throw new IllegalOperationException(NOT_ALLOWED);
            }
            if (anonymizedText == null || anonymizedText.trim().isEmpty()) {
                throw new IllegalArgumentException("anonymizedText");
            }
            SecurityStore.anonymize(userId, anonymizedText);
        }
        catch (ActorNotFoundException e) {
            throw serviceError(e);
        }
    }

    public List<ActorId> getActorImpersonations(ActorId actorId) throws OpenpagesSessionException, OpenpagesServiceException {
        return SecurityStore.getImpersonations(actorId);
    }

    /** Users and groups are read from the store each time, so there are no cached actors of an entity to refresh. */
    public void refreshCachedActorsWithContext(ResourceId contextResourceId) throws OpenpagesSessionException,
            OpenpagesServiceException {
    }

    // ----- application permissions

    public ActorPermission getActorPermission(ActorId actorId, boolean inherited) throws OpenpagesSessionException,
            OpenpagesServiceException {
        try {
            return new ActorPermission(SecurityStore.getActorPermissions(actorId, inherited));
        }
        catch (ActorNotFoundException e) {
            throw serviceError(e);
        }
    }

    public ApplicationPermission getApplicationPermission(String fullName) throws OpenpagesSessionException,
            OpenpagesServiceException {
        return found(SecurityStore.getPermission(fullName), fullName);
    }

    public ApplicationPermission getApplicationPermission(ApplicationPermissionId id) throws OpenpagesSessionException,
            OpenpagesServiceException {
        return found(SecurityStore.getPermission(id), id);
    }

    /** The permission looked up, or a not-found service error naming what was asked for. */
    private ApplicationPermission found(ApplicationPermission permission, Object asked) throws OpenpagesServiceException {
        if (permission == null) {
            throw new OpenpagesServiceException(session.getAuroraSession().getAccessToken(),
                ErrorMessageCache.getMessage(NOT_FOUND), null, Arrays.<Object>asList(String.valueOf(asked)), null);
        }
        return permission;
    }

    public PasswordPolicy getPasswordPolicy() throws OpenpagesSessionException, OpenpagesServiceException {
        return SecurityStore.getPasswordPolicy();
    }

    // ----- group administration grants

    public List<ActorAcl> getActorAcls(ActorAclOptions options) throws OpenpagesSessionException, OpenpagesServiceException,
            ActorAclNotFoundException {
        return SecurityStore.getActorAcls(options.getGranteeActorIds(), options.getSecurableActorIds());
    }

    public void revokeActorAcls(List<ActorAclId> actorAclIds) throws OpenpagesSessionException, OpenpagesServiceException,
            ActorAclNotFoundException {
        requireAdministrator();
        SecurityStore.revokeActorAcls(actorAclIds);
    }

    // ----- roles

    public List<RoleTemplate> getRoleTemplates(RoleTemplateOptions options) throws OpenpagesSessionException,
            OpenpagesServiceException {
        List<RoleTemplate> result = new ArrayList<RoleTemplate>();
        for (RoleTemplate template : SecurityStore.getRoleTemplates()) {
            if ((options.getIsIncludeLockedTemplate() || !template.getIsLocked().booleanValue())
                && (options.getIsIncludeDisabledTemplate() || template.getIsEnabled().booleanValue())) {
                result.add(shape(template, options));
            }
        }
        return result;
    }

    public RoleTemplate getRoleTemplate(RoleTemplateId id, RoleTemplateOptions options) throws OpenpagesSessionException,
            OpenpagesServiceException, RoleTemplateNotFoundException {
        return shape(template(id), options);
    }

    public RoleTemplate getRoleTemplate(String name, RoleTemplateOptions options) throws OpenpagesSessionException,
            OpenpagesServiceException, RoleTemplateNotFoundException {
        RoleTemplate template = SecurityStore.findRoleTemplate(name);
        if (template == null) {
            throw new RoleTemplateNotFoundException(SecurityStore.ROLE_TEMPLATE_NOT_FOUND, Arrays.asList(name));
        }
        return shape(template, options);
    }

    public void updateRoleTemplate(RoleTemplate roleTemplate) throws OpenpagesSessionException, OpenpagesServiceException,
            RoleTemplateNotFoundException, RoleException {
        requireAdministrator();
        RoleTemplate stored = template(roleTemplate.getRoleTemplateId());
        if (stored.getIsLocked().booleanValue()) {
            throw new RoleException(ROLE_FAILED, Arrays.asList(stored.getName()));
        }
        SecurityStore.saveRoleTemplate(roleTemplate);
    }

    public void enableRoleTemplate(RoleTemplateId id) throws OpenpagesSessionException, OpenpagesServiceException,
            RoleTemplateNotFoundException, RoleException {
        setState(id, Boolean.TRUE, null);
    }

    public void disableRoleTemplate(RoleTemplateId id) throws OpenpagesSessionException, OpenpagesServiceException,
            RoleTemplateNotFoundException, RoleException {
        setState(id, Boolean.FALSE, null);
    }

    public void lockRoleTemplate(RoleTemplateId id) throws OpenpagesSessionException, OpenpagesServiceException,
            RoleTemplateNotFoundException {
        setState(id, null, Boolean.TRUE);
    }

    public void unLockRoleTemplate(RoleTemplateId id) throws OpenpagesSessionException, OpenpagesServiceException,
            RoleTemplateNotFoundException {
        setState(id, null, Boolean.FALSE);
    }

    /** Gives each role to each actor on each folder; fails (before any change) if a role or actor is unknown or a role is off. */
    public void assignRoles(List<RoleTemplateId> roleTemplateIds, List<ActorId> actorIds, List folderIds)
            throws OpenpagesSessionException, OpenpagesServiceException, RoleAssignmentFailedException {
        requireAdministrator();
        List<RoleTemplate> templates = new ArrayList<RoleTemplate>();
        for (RoleTemplateId id : roleTemplateIds) {
            RoleTemplate template = SecurityStore.findRoleTemplate(id);
            if (template == null || !template.getIsEnabled().booleanValue()) {
                throw new RoleAssignmentFailedException(ROLE_FAILED, Arrays.asList(String.valueOf(id)));
            }
            templates.add(template);
        }
        for (ActorId actorId : actorIds) {
            try {
                SecurityStore.getActor(actorId);
            }
            catch (ActorNotFoundException e) {
                throw new RoleAssignmentFailedException(ROLE_FAILED, Arrays.asList(String.valueOf(actorId)));
            }
        }
        for (RoleTemplate template : templates) {
            for (ActorId actorId : actorIds) {
                for (Object folderId : folderIds) {
                    SecurityStore.assignRole(template, actorId, (ResourceId) folderId);
                }
            }
        }
    }

    public void revokeRole(RoleTemplateId roleTemplateId, ActorId actorId, ResourceId folderId)
            throws OpenpagesSessionException, OpenpagesServiceException, RoleException {
        requireAdministrator();
        if (!SecurityStore.revokeRole(roleTemplateId, actorId, folderId)) {
            throw new RoleException(ROLE_FAILED, Arrays.asList(String.valueOf(roleTemplateId), String.valueOf(actorId)));
        }
    }

    public List<RoleAssignment> getRoleAssignments(RoleAssignmentOptions options) throws OpenpagesSessionException,
            OpenpagesServiceException {
        List<RoleAssignment> result = new ArrayList<RoleAssignment>();
        for (RoleAssignment assignment : SecurityStore.getRoleAssignments()) {
            if (options.matches(assignment)) {
                result.add(assignment);
            }
        }
        return result;
    }

    // ----- internals

    private RoleTemplate template(RoleTemplateId id) throws RoleTemplateNotFoundException {
        RoleTemplate template = id == null ? null : SecurityStore.findRoleTemplate(id);
        if (template == null) {
            throw new RoleTemplateNotFoundException(SecurityStore.ROLE_TEMPLATE_NOT_FOUND, Arrays.asList(String.valueOf(id)));
        }
        return template;
    }

    /** A copy with the grants and application permissions only if the options ask for them. */
    private static RoleTemplate shape(RoleTemplate template, RoleTemplateOptions options) {
        RoleTemplate copy = template.clone();
        if (!options.getIsIncludeAcls()) {
            copy.setRoleAcls(new ArrayList<RoleTemplateAcl>());
        }
        if (!options.getIncludeAppPermissions()) {
            copy.setApplicationPermissions(new ArrayList<ApplicationPermissionId>());
        }
        return copy;
    }

    private void setState(RoleTemplateId id, Boolean enabled, Boolean locked) throws OpenpagesSessionException,
            OpenpagesServiceException, RoleTemplateNotFoundException {
        requireAdministrator();
        RoleTemplate template = template(id).clone();
        if (enabled != null) {
            template.setIsEnabled(enabled);
        }
        if (locked != null) {
            template.setIsLocked(locked);
        }
        SecurityStore.saveRoleTemplate(template);
    }

    private void setLocked(ActorId userId, boolean locked) throws OpenpagesSessionException, OpenpagesServiceException {
        requireAdministrator();
        try {
            SecurityStore.setLocked(userId, locked);
        }
        catch (ActorNotFoundException e) {
            throw serviceError(e);
        }
    }

    /** A store error where the caller takes only service errors: the service call failed, with the store's code and parameters. */
    private OpenpagesServiceException serviceError(OpenpagesException e) {
        return new OpenpagesServiceException(session.getAuroraSession().getAccessToken(), e.getErrorMessage(), null,
            e.getParameters(), e);
    }

    private void requireAdministrator() throws OpenpagesSessionException, OpenpagesServiceException {
        if (!isSecurityAdministrator()) {
            AuroraAccessToken token = session.getAuroraSession().getAccessToken();
            throw new OpenpagesServiceException(token, ErrorMessageCache.getMessage(ACCESS_DENIED), null,
                Arrays.<Object>asList(session.getUserName()), null);
        }
    }

    private void requireAdministratorOrSelf(ActorId actorId) throws OpenpagesSessionException, OpenpagesServiceException,
            ActorNotFoundException {
        if (!SecurityStore.getActor(actorId).getName().equals(session.getUserName())) {
            requireAdministrator();
        }
    }
}
