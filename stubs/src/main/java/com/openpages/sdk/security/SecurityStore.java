// Stand-in for the platform's user store: users, groups, memberships, application permissions, roles and group-administration grants, in memory, seeded from platform/security.txt; the groups a transaction that rolls back made, changed or moved are put back.
package com.openpages.sdk.security;

import com.openpages.aurora.service.framework.TransactionManagerHelper;
import com.openpages.aurora.service.security.helper.PasswordDecryptionException;
import com.openpages.aurora.service.security.helper.PasswordDecryptor;
import com.openpages.aurora.service.security.helper.PasswordEncryptionException;
import com.openpages.aurora.service.security.helper.PasswordEncryptor;
import com.openpages.sdk.OpenpagesLoginException;
import com.openpages.sdk.admin.ErrorMessageCache;
import com.openpages.sdk.common.ObjectId;
import com.openpages.sdk.i18n.I18NCache;
import com.openpages.sdk.metadata.ContentType;
import com.openpages.sdk.metadata.ContentTypeId;
import com.openpages.sdk.metadata.MetadataCache;
import com.openpages.sdk.repository.ResourceId;
import com.openpages.sdk.security.role.RoleAssignment;
import com.openpages.sdk.security.role.RoleAssignmentId;
import com.openpages.sdk.security.role.RoleTemplate;
import com.openpages.sdk.security.role.RoleTemplateAcl;
import com.openpages.sdk.security.role.RoleTemplateAclId;
import com.openpages.sdk.security.role.RoleTemplateId;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

public final class SecurityStore {

    static final String SEED = "/platform/security.txt";

    /** Message codes: an actor that is not found, a name that is taken, a membership that exists or cannot be, a wrong sign-in. */
    static final int ACTOR_NOT_FOUND = -3807;
    static final int ACTOR_EXISTS = -3810;
    static final int MEMBER_EXISTS = -3810;
    static final int INVALID_MEMBERSHIP = -3811;
    static final int LOGIN_FAILED = -3;
    static final int PASSWORD_POLICY = -3905;
    static final int ROLE_TEMPLATE_NOT_FOUND = -3812;
    static final int ACTOR_ACL_NOT_FOUND = -3813;

    private static final Map<Long, Actor> actors = new LinkedHashMap<Long, Actor>();
    private static final Map<Long, Set<Long>> members = new HashMap<Long, Set<Long>>();
    private static final Map<Long, String> passwords = new HashMap<Long, String>();
    private static final Map<Long, List<String>> grants = new HashMap<Long, List<String>>();
    private static final Set<Long> superUsers = new HashSet<Long>();
    private static final Set<String> bypassing = new HashSet<String>();
    private static final Map<String, ApplicationPermission> permissions = new LinkedHashMap<String, ApplicationPermission>();
    private static final Map<Long, RoleTemplate> roleTemplates = new LinkedHashMap<Long, RoleTemplate>();
    private static final List<RoleAssignment> roleAssignments = new ArrayList<RoleAssignment>();
    private static final List<ActorAcl> actorAcls = new ArrayList<ActorAcl>();
    private static final Map<Long, List<ActorId>> impersonations = new HashMap<Long, List<ActorId>>();
    private static PasswordPolicy passwordPolicy = new PasswordPolicy(1, 255, false);

    private static boolean loaded;

    private SecurityStore() {
    }

    // ----- users and groups

    public static synchronized User getUser(ActorId actorId) throws ActorNotFoundException {
        Actor actor = find(actorId);
        if (!actor.isUser()) {
            throw notFound(actorId);
        }
        return (User) copy(actor, true);
    }

    public static synchronized User getUser(String name) throws ActorNotFoundException {
        Actor actor = find(name);
        if (!actor.isUser()) {
            throw notFound(name);
        }
        return (User) copy(actor, true);
    }

    public static synchronized Group getGroup(ActorId actorId, boolean withMembers) throws ActorNotFoundException {
        Actor actor = find(actorId);
        if (!actor.isGroup()) {
            throw notFound(actorId);
        }
        return (Group) copy(actor, withMembers);
    }

    public static synchronized Group getGroup(String name, boolean withMembers) throws ActorNotFoundException {
        Actor actor = find(name);
        if (!actor.isGroup()) {
            throw notFound(name);
        }
        return (Group) copy(actor, withMembers);
    }

    public static synchronized Actor getActor(ActorId actorId) throws ActorNotFoundException {
        return copy(find(actorId), true);
    }

    public static synchronized Actor getActor(String name) throws ActorNotFoundException {
        return copy(find(name), true);
    }

    /** The users (or groups), all of them or only the enabled ones, in the order they were made. */
    public static synchronized List<Actor> list(int type, boolean activeOnly) {
        load();
        List<Actor> result = new ArrayList<Actor>();
        for (Actor actor : actors.values()) {
            if (actor.getType().intValue() == type && !actor.getIsDeleted().booleanValue()
                && (!activeOnly || actor.getIsEnabled().booleanValue())) {
                result.add(copy(actor, false));
            }
        }
        return result;
    }

    /** The groups that are no other group's member. */
    public static synchronized List<Actor> topLevelGroups() {
        List<Actor> result = new ArrayList<Actor>();
        for (Actor group : list(Actor.GROUP, false)) {
            if (parents(group.getActorId().getId()).isEmpty()) {
                result.add(group);
            }
        }
        return result;
    }

    /** A group's direct members; entity groups (the security domains of objects) only if asked for. */
    public static synchronized List<Actor> getGroupMembers(ActorId groupId, boolean includeEntityGroups)
            throws ActorNotFoundException {
        find(groupId);
        List<Actor> result = new ArrayList<Actor>();
        for (Long member : membersOf(groupId.getId())) {
            Actor actor = actors.get(member);
            if (actor.getIsDeleted().booleanValue()
                || (!includeEntityGroups && actor.isGroup() && ((Group) actor).getContextResourceId() != null)) {
                continue;
            }
            result.add(copy(actor, false));
        }
        return result;
    }

    /** Whether the actor is a member of the group, directly or (if asked) through groups in between. */
    public static synchronized boolean isMember(ActorId groupId, ActorId actorId, boolean recursive) {
        load();
        Set<Long> direct = membersOf(groupId.getId());
        if (direct.contains(Long.valueOf(actorId.getId()))) {
            return true;
        }
        if (recursive) {
            for (Long member : direct) {
                Actor actor = actors.get(member);
                if (actor.isGroup() && isMember(actor.getActorId(), actorId, true)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static synchronized User createUser(User user, String password) throws ActorAlreadyExistException,
            PasswordPolicyException {
        load();
        checkNameFree(user.getName(), null);
        if (!passwordPolicy.isValid(user.getName(), password)) {
            throw new PasswordPolicyException(PASSWORD_POLICY, Arrays.asList(user.getName()));
        }
        User stored = (User) user.clone();
        stored.setPassword(null);
        if (stored.getPasswordExpiresInDays() == null) {
            stored.setPasswordExpiresInDays(Integer.valueOf(0));
        }
        stored.setGroups(new ArrayList<Group>());
        add(stored);
        passwords.put(Long.valueOf(stored.getActorId().getId()), encrypt(password));
        stored.setPasswordCreatedOn(stored.getCreatedOn());
        return (User) copy(stored, true);
    }

    /** A group in no other group. */
    public static synchronized Group createGroup(Group group) throws ActorAlreadyExistException {
        load();
        checkNameFree(group.getName(), null);
        Group stored = (Group) group.clone();
        stored.setMembers(new ArrayList<Actor>());
        stored.setGroups(new ArrayList<Group>());
        add(stored);
        return (Group) copy(stored, true);
    }

    /** A group in the parent group. */
    public static synchronized Group createGroup(Group group, ActorId parentId) throws ActorAlreadyExistException,
            ActorNotFoundException {
        load();
        find(parentId);
        checkNameFree(group.getName(), null);
        Group stored = (Group) group.clone();
        stored.setMembers(new ArrayList<Actor>());
        stored.setGroups(new ArrayList<Group>());
        add(stored);
        remember(stored.getActorId(), true);
        remember(stored.getActorId(), parentId);
        membersOf(parentId.getId()).add(Long.valueOf(stored.getActorId().getId()));
        return (Group) copy(stored, true);
    }

    /** Saves the changeable fields of a user or group read from the store before; an unknown locale is refused. */
    public static synchronized void update(Actor changed) throws ActorNotFoundException, ActorAlreadyExistException {
        Actor stored = find(changed.getActorId());
        checkNameFree(changed.getName(), stored.getActorId());
        if (changed.getLocaleId() != null) {
            I18NCache.getLocale(changed.getLocaleId());
        }
        remember(stored.getActorId(), false);
        stored.setName(changed.getName());
        stored.setDescription(changed.getDescription());
        stored.setEmailAddress(changed.getEmailAddress());
        stored.setIsEnabled(changed.getIsEnabled());
        stored.setIsHidden(changed.getIsHidden());
        stored.setLocaleId(changed.getLocaleId());
        stored.setAdminLevel(changed.getAdminLevel());
        if (stored instanceof User) {
            User user = (User) stored;
            User from = (User) changed;
            user.setFirstName(from.getFirstName());
            user.setLastName(from.getLastName());
            user.setMiddleName(from.getMiddleName());
            user.setPasswordExpiresInDays(from.getPasswordExpiresInDays());
            user.setIsFlagCanChangePassword(from.getIsFlagCanChangePassword());
            user.setIsTemporaryPassword(from.getIsTemporaryPassword());
            user.setIsPasswordChangeFromAdmin(from.getIsPasswordChangeFromAdmin());
        }
        else {
            ((Group) stored).setContextResourceId(((Group) changed).getContextResourceId());
        }
    }

    /** Marks the user or group deleted and takes it out of every group. */
    public static synchronized void delete(ActorId actorId) throws ActorNotFoundException {
        Actor stored = find(actorId);
        stored.setIsDeleted(Boolean.TRUE);
        stored.setIsEnabled(Boolean.FALSE);
        for (Set<Long> group : members.values()) {
            group.remove(Long.valueOf(actorId.getId()));
        }
    }

    public static synchronized void addMember(ActorId memberId, ActorId groupId) throws ActorNotFoundException,
            MemberAlreadyExistException, InvalidMembershipException {
        Actor group = find(groupId);
        find(memberId);
        if (!group.isGroup() || memberId.equals(groupId) || isMember(memberId, groupId, true)) {
            throw new InvalidMembershipException(INVALID_MEMBERSHIP, Arrays.asList(memberId.toString(), groupId.toString()));
        }
        remember(memberId, groupId);
        if (!membersOf(groupId.getId()).add(Long.valueOf(memberId.getId()))) {
            throw new MemberAlreadyExistException(MEMBER_EXISTS, Arrays.asList(Long.valueOf(memberId.getId())));
        }
    }

    public static synchronized void removeMember(ActorId memberId, ActorId groupId) throws ActorNotFoundException {
        find(groupId);
        remember(memberId, groupId);
        if (!membersOf(groupId.getId()).remove(Long.valueOf(memberId.getId()))) {
            throw notFound(memberId);
        }
    }

    public static synchronized void setLocked(ActorId userId, boolean locked) throws ActorNotFoundException {
        Actor actor = find(userId);
        if (!actor.isUser()) {
            throw notFound(userId);
        }
        ((User) actor).setLocked(locked);
    }

    public static synchronized void changePassword(String userName, String password) throws ActorNotFoundException,
            PasswordPolicyException {
        User user = (User) find(userName);
        if (!passwordPolicy.isValid(userName, password)) {
            throw new PasswordPolicyException(PASSWORD_POLICY, Arrays.asList(userName));
        }
        passwords.put(Long.valueOf(user.getActorId().getId()), encrypt(password));
        user.setPasswordCreatedOn(new Date());
        user.setIsTemporaryPassword(Boolean.FALSE);
    }

    /** Replaces what names the person (names, e-mail, description) with the given text. */
    public static synchronized void anonymize(ActorId userId, String text) throws ActorNotFoundException {
        Actor actor = find(userId);
        if (!actor.isUser()) {
            throw notFound(userId);
        }
        User user = (User) actor;
        user.setFirstName(text);
        user.setLastName(text);
        user.setMiddleName(text);
        user.setEmailAddress(text);
        user.setDescription(text);
    }

    /** The user of this name and password if it may sign in (enabled, not locked). */
    public static synchronized User login(String userName, String password) throws OpenpagesLoginException {
        load();
        Actor actor = byName(userName);
        if (actor == null || !actor.isUser() || actor.getIsDeleted().booleanValue() || !actor.getIsEnabled().booleanValue()
            || ((User) actor).isLocked() || password == null
            || !password.equals(decrypt(passwords.get(Long.valueOf(actor.getActorId().getId()))))) {
            throw new OpenpagesLoginException(ErrorMessageCache.getMessage(LOGIN_FAILED), Arrays.asList(userName));
        }
        return (User) copy(actor, false);
    }

    /** The user's password in its stored (encrypted) form. */
    public static synchronized String getPassword(ActorId userId) {
        load();
        return passwords.get(Long.valueOf(userId.getId()));
    }

    /** Sets the user's password in its stored (encrypted) form. */
    public static synchronized void setPassword(ActorId userId, String storedPassword) {
        load();
        passwords.put(Long.valueOf(userId.getId()), storedPassword);
    }

    /** The user's password as typed. */
    public static synchronized String getPlainPassword(String userName) throws ActorNotFoundException {
        return decrypt(passwords.get(Long.valueOf(find(userName).getActorId().getId())));
    }

    public static synchronized List<ActorId> getImpersonations(ActorId actorId) {
        load();
        List<ActorId> result = impersonations.get(Long.valueOf(actorId.getId()));
        return result == null ? new ArrayList<ActorId>() : new ArrayList<ActorId>(result);
    }

    // ----- permissions

    public static synchronized boolean isSuperUser(ActorId actorId) {
        load();
        return superUsers.contains(Long.valueOf(actorId.getId()));
    }

    /** While set, every permission check of the user passes (the repository's access bypass). */
    public static synchronized void setBypass(String userName, boolean bypass) {
        if (bypass) {
            bypassing.add(userName);
        }
        else {
            bypassing.remove(userName);
        }
    }

    /** Whether the user holds the permission: a super user holds all; a grant of a name holds it and all below it ("All" holds "All/..."). */
    public static synchronized boolean hasPermission(String userName, String permission) {
        load();
        Actor user = byName(userName);
        if (user == null || user.getIsDeleted().booleanValue()) {
            return false;
        }
        if (bypassing.contains(userName) || superUsers.contains(Long.valueOf(user.getActorId().getId()))) {
            return true;
        }
        for (String grant : grantsOf(user.getActorId().getId(), true)) {
            if (permission.equals(grant) || permission.startsWith(grant + "/")) {
                return true;
            }
        }
        return false;
    }

    /** The application permissions the actor holds, granted to it (or, if asked, to its groups) and all below them. */
    public static synchronized Map<String, ApplicationPermissionId> getActorPermissions(ActorId actorId, boolean inherited)
            throws ActorNotFoundException {
        Actor actor = find(actorId);
        boolean all = superUsers.contains(Long.valueOf(actorId.getId()));
        List<String> held = grantsOf(actor.getActorId().getId(), inherited);
        Map<String, ApplicationPermissionId> result = new LinkedHashMap<String, ApplicationPermissionId>();
        for (ApplicationPermission permission : permissions.values()) {
            boolean holds = all;
            for (String grant : held) {
                holds |= permission.getFullName().equals(grant) || permission.getFullName().startsWith(grant + "/");
            }
            if (holds) {
                result.put(permission.getFullName(), permission.getApplicationPermissionId());
            }
        }
        return result;
    }

    public static synchronized ApplicationPermission getPermission(String fullName) {
        load();
        return permissions.get(fullName);
    }

    public static synchronized ApplicationPermission getPermission(ApplicationPermissionId id) {
        load();
        for (ApplicationPermission permission : permissions.values()) {
            if (permission.getApplicationPermissionId().equals(id)) {
                return permission;
            }
        }
        return null;
    }

    // ----- roles

    public static synchronized List<RoleTemplate> getRoleTemplates() {
        load();
        List<RoleTemplate> result = new ArrayList<RoleTemplate>();
        for (RoleTemplate template : roleTemplates.values()) {
            result.add(template.clone());
        }
        return result;
    }

    /** The stored role template itself (to change it in place). */
    public static synchronized RoleTemplate findRoleTemplate(RoleTemplateId id) {
        load();
        return roleTemplates.get(Long.valueOf(id.getId()));
    }

    public static synchronized RoleTemplate findRoleTemplate(String name) {
        load();
        for (RoleTemplate template : roleTemplates.values()) {
            if (template.getName().equals(name)) {
                return template;
            }
        }
        return null;
    }

    public static synchronized void saveRoleTemplate(RoleTemplate template) {
        load();
        RoleTemplate stored = template.clone();
        stored.setModifyDate(new Date());
        roleTemplates.put(Long.valueOf(template.getRoleTemplateId().getId()), stored);
    }

    /** Gives the role to the actor on the folder unless it has it there already. */
    public static synchronized void assignRole(RoleTemplate template, ActorId actorId, ResourceId folderId) {
        load();
        for (RoleAssignment assignment : roleAssignments) {
            if (assignment.getRoleTemplateId().equals(template.getRoleTemplateId()) && assignment.getActorId().equals(actorId)
                && assignment.getFolderId().equals(folderId)) {
                return;
            }
        }
        ContentType type = template.getRoleTemplateTypeId() == null ? null : MetadataCache.getContentType(template.getRoleTemplateTypeId());
        roleAssignments.add(new RoleAssignment(new RoleAssignmentId(ObjectId.next()), template.getRoleTemplateId(),
            template.getName(), type == null ? null : type.getName(), actorId, folderId,
            template.getRoleTemplateTypeId(), new Date()));
    }

    /** Takes the role from the actor on the folder; false if it did not have it there. */
    public static synchronized boolean revokeRole(RoleTemplateId templateId, ActorId actorId, ResourceId folderId) {
        load();
        for (RoleAssignment assignment : roleAssignments) {
            if (assignment.getRoleTemplateId().equals(templateId) && assignment.getActorId().equals(actorId)
                && assignment.getFolderId().equals(folderId)) {
                roleAssignments.remove(assignment);
                return true;
            }
        }
        return false;
    }

    public static synchronized List<RoleAssignment> getRoleAssignments() {
        load();
        return new ArrayList<RoleAssignment>(roleAssignments);
    }

    /** Whether a role assigned to the user, or to a group it is in, reads objects of the type (wherever it is assigned). */
    public static synchronized boolean roleReads(String userName, ContentTypeId typeId) {
        load();
        Actor user = byName(userName);
        Set<Long> holders = user == null ? Collections.<Long>emptySet() : actorsOf(user.getActorId().getId(), true);
        for (RoleAssignment assignment : roleAssignments) {
            RoleTemplate template = assigned(assignment, holders);
            for (RoleTemplateAcl acl : template == null ? Collections.<RoleTemplateAcl>emptyList() : template.getRoleAcls()) {
                if (acl.getBusinessUnitObjectId().equals(typeId) && acl.getReadAccess() == 1) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * What the roles assigned to the user, or to the groups it is in, grant on an object of the type (or a folder) at the
     * path: read, write, delete and associate (1 or 0). A role assigned on a folder below the root folder of its
     * template's object type (an entity's folder) grants, for each type it names, on the same folder below that type's
     * root folder, the folders below it and the objects of that type in them; a role assigned on another folder, on that
     * folder and what is below it.
     */
    public static synchronized int[] getRoleAccess(String userName, ContentTypeId typeId, boolean folder, String path,
            Function<ResourceId, String> folderPaths) {
        load();
        int[] access = new int[4];
        Actor user = byName(userName);
        if (user == null || path == null) {
            return access;
        }
        Set<Long> holders = actorsOf(user.getActorId().getId(), true);
        for (RoleAssignment assignment : roleAssignments) {
            RoleTemplate template = assigned(assignment, holders);
            String assignedTo = template == null ? null : folderPaths.apply(assignment.getFolderId());
            if (assignedTo == null) {
                continue;
            }
            String templateRoot = rootFolderPath(template.getRoleTemplateTypeId());
            for (RoleTemplateAcl acl : template.getRoleAcls()) {
                String aclRoot = rootFolderPath(acl.getBusinessUnitObjectId());
                String scope = assignedTo;
                if (templateRoot != null && aclRoot != null
                    && (assignedTo.equals(templateRoot) || assignedTo.startsWith(templateRoot + "/"))) {
                    scope = aclRoot + assignedTo.substring(templateRoot.length());
                }
                if ((folder || acl.getBusinessUnitObjectId().equals(typeId))
                    && (path.startsWith(scope + "/") || folder && path.equals(scope))) {
                    access[0] |= acl.getReadAccess();
                    access[1] |= acl.getWriteAccess();
                    access[2] |= acl.getDeleteAccess();
                    access[3] |= acl.getAssociateAccess();
                }
            }
        }
        return access;
    }

    private static String rootFolderPath(ContentTypeId typeId) {
        ContentType type = typeId == null ? null : MetadataCache.getContentType(typeId);
        return type == null ? null : type.getRootFolderPath();
    }

    // ----- group administration grants and the password policy

    public static synchronized List<ActorAcl> getActorAcls(List<ActorId> grantees, List<ActorId> securables) {
        load();
        List<ActorAcl> result = new ArrayList<ActorAcl>();
        for (ActorAcl acl : actorAcls) {
            if ((grantees == null || grantees.contains(acl.getGranteeActorId()))
                && (securables == null || securables.contains(acl.getSecurableActorId()))) {
                result.add(acl);
            }
        }
        return result;
    }

    public static synchronized void revokeActorAcls(List<ActorAclId> ids) throws ActorAclNotFoundException {
        load();
        List<ActorAcl> revoked = new ArrayList<ActorAcl>();
        for (ActorAclId id : ids) {
            ActorAcl found = null;
            for (ActorAcl acl : actorAcls) {
                if (acl.getActorAclId().equals(id)) {
                    found = acl;
                }
            }
            if (found == null) {
                throw new ActorAclNotFoundException(ACTOR_ACL_NOT_FOUND, Arrays.asList(id.toString()));
            }
            revoked.add(found);
        }
        actorAcls.removeAll(revoked);
    }

    public static synchronized PasswordPolicy getPasswordPolicy() {
        load();
        return passwordPolicy;
    }

    // ----- internals

    /** Keeps, for the thread's transaction, the actor as it was before its first change there (none for one it made). */
    private static void remember(ActorId actorId, boolean made) {
        Undo undo = TransactionManagerHelper.enlist(SecurityStore.class, Undo::new);
        Long id = Long.valueOf(actorId.getId());
        if (undo != null && !undo.actors.containsKey(id)) {
            undo.actors.put(id, made ? null : (Actor) actors.get(id).clone());
        }
    }

    /** Keeps, for the thread's transaction, the actor's place among the group's members (-1: none) before its first change there. */
    private static void remember(ActorId memberId, ActorId groupId) {
        Undo undo = TransactionManagerHelper.enlist(SecurityStore.class, Undo::new);
        Long id = Long.valueOf(memberId.getId());
        if (undo != null) {
            undo.memberships.putIfAbsent(Arrays.asList(Long.valueOf(groupId.getId()), id), new ArrayList<Long>(membersOf(groupId.getId())).indexOf(id));
        }
    }

    /** What a transaction changed here (the entity groups a repository operation files): put back should it roll back. */
    private static final class Undo implements Runnable {
        final Map<Long, Actor> actors = new LinkedHashMap<Long, Actor>();
        final Map<List<Long>, Integer> memberships = new LinkedHashMap<List<Long>, Integer>();

        public void run() {
            synchronized (SecurityStore.class) {
                List<Map.Entry<List<Long>, Integer>> changed = new ArrayList<Map.Entry<List<Long>, Integer>>(memberships.entrySet());
                changed.sort(Map.Entry.comparingByValue());
                for (Map.Entry<List<Long>, Integer> membership : changed) {
                    Set<Long> group = membersOf(membership.getKey().get(0).longValue());
                    group.remove(membership.getKey().get(1));
                    if (membership.getValue().intValue() >= 0) {
                        List<Long> order = new ArrayList<Long>(group);
                        order.add(Math.min(membership.getValue().intValue(), order.size()), membership.getKey().get(1));
                        group.clear();
                        group.addAll(order);
                    }
                }
                this.actors.forEach((id, was) -> {
                    if (was == null) {
                        SecurityStore.actors.remove(id);
                        members.remove(id);
                    }
                    else {
                        SecurityStore.actors.put(id, was);
                    }
                });
            }
        }
    }

    private static Actor find(ActorId actorId) throws ActorNotFoundException {
        load();
        Actor actor = actorId == null ? null : actors.get(Long.valueOf(actorId.getId()));
        if (actor == null || actor.getIsDeleted().booleanValue()) {
            throw notFound(actorId);
        }
        return actor;
    }

    private static Actor find(String name) throws ActorNotFoundException {
        load();
        Actor actor = byName(name);
        if (actor == null) {
            throw notFound(name);
        }
        return actor;
    }

    private static Actor byName(String name) {
        for (Actor actor : actors.values()) {
            if (actor.getName().equals(name) && !actor.getIsDeleted().booleanValue()) {
                return actor;
            }
        }
        return null;
    }

    private static ActorNotFoundException notFound(Object actor) {
        return new ActorNotFoundException(ACTOR_NOT_FOUND, Arrays.asList(String.valueOf(actor)));
    }

    private static void checkNameFree(String name, ActorId self) throws ActorAlreadyExistException {
        Actor other = byName(name);
        if (other != null && !other.getActorId().equals(self)) {
            throw new ActorAlreadyExistException(ACTOR_EXISTS, Arrays.asList(name));
        }
    }

    private static void add(Actor actor) {
        actor.setActorId(new ActorId(ObjectId.next()));
        actor.setCreatedOn(new Date());
        actor.setIsDeleted(Boolean.FALSE);
        actors.put(Long.valueOf(actor.getActorId().getId()), actor);
    }

    private static String encrypt(String password) {
        try {
            return password == null ? null : PasswordEncryptor.encrypt(password);
        }
        catch (PasswordEncryptionException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String decrypt(String stored) {
        try {
            return stored == null ? null : PasswordDecryptor.decrypt(stored);
        }
        catch (PasswordDecryptionException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Set<Long> membersOf(long groupId) {
        Set<Long> result = members.get(Long.valueOf(groupId));
        if (result == null) {
            result = new LinkedHashSet<Long>();
            members.put(Long.valueOf(groupId), result);
        }
        return result;
    }

    private static List<Group> parents(long actorId) {
        List<Group> result = new ArrayList<Group>();
        for (Map.Entry<Long, Set<Long>> group : members.entrySet()) {
            Actor actor = actors.get(group.getKey());
            if (group.getValue().contains(Long.valueOf(actorId)) && !actor.getIsDeleted().booleanValue()) {
                result.add((Group) copy(actor, false));
            }
        }
        return result;
    }

    /**
     * The permission names granted to the actor, directly or through the role templates assigned to it, and, if asked,
     * to the groups it is in (through groups in between).
     */
    private static List<String> grantsOf(long actorId, boolean inherited) {
        List<String> result = new ArrayList<String>();
        for (Long next : actorsOf(actorId, inherited)) {
            List<String> own = grants.get(next);
            if (own != null) {
                result.addAll(own);
            }
            for (RoleAssignment assignment : roleAssignments) {
                RoleTemplate template = assigned(assignment, Collections.singleton(next));
                if (template != null) {
                    for (ApplicationPermissionId id : template.getApplicationPermissions()) {
                        ApplicationPermission permission = getPermission(id);
                        if (permission != null) {
                            result.add(permission.getFullName());
                        }
                    }
                }
            }
        }
        return result;
    }

    /** The actor and, if asked, the groups it is in (through groups in between). */
    private static Set<Long> actorsOf(long actorId, boolean inherited) {
        Set<Long> seen = new LinkedHashSet<Long>();
        List<Long> todo = new ArrayList<Long>(Collections.singletonList(Long.valueOf(actorId)));
        while (!todo.isEmpty()) {
            Long next = todo.remove(0);
            if (seen.add(next) && inherited) {
                for (Group group : parents(next.longValue())) {
                    todo.add(Long.valueOf(group.getActorId().getId()));
                }
            }
        }
        return seen;
    }

    /** The enabled role template of the assignment if it is assigned to one of the actors, else null. */
    private static RoleTemplate assigned(RoleAssignment assignment, Set<Long> actorIds) {
        RoleTemplate template = roleTemplates.get(Long.valueOf(assignment.getRoleTemplateId().getId()));
        if (template == null || Boolean.FALSE.equals(template.getIsEnabled())
            || !actorIds.contains(Long.valueOf(assignment.getActorId().getId()))) {
            return null;
        }
        return template;
    }

    /** A copy to hand out, with its groups (and a group's members, if asked) filled in. */
    private static Actor copy(Actor actor, boolean withMembers) {
        Actor copy = (Actor) actor.clone();
        List<Group> groups = parents(actor.getActorId().getId());
        if (copy instanceof User) {
            ((User) copy).setGroups(groups);
        }
        else {
            Group group = (Group) copy;
            group.setGroups(groups);
            List<Actor> list = new ArrayList<Actor>();
            if (withMembers) {
                for (Long member : membersOf(actor.getActorId().getId())) {
                    Actor memberActor = actors.get(member);
                    if (!memberActor.getIsDeleted().booleanValue()) {
                        list.add((Actor) memberActor.clone());
                    }
                }
            }
            group.setMembers(list);
        }
        return copy;
    }

    // ----- the seed

    private static void load() {
        if (loaded) {
            return;
        }
        loaded = true;
        Map<String, Map<String, String>> sections = new LinkedHashMap<String, Map<String, String>>();
        try (InputStream in = SecurityStore.class.getResourceAsStream(SEED)) {
            if (in == null) {
                throw new IllegalStateException("Missing seed " + SEED);
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            Map<String, String> section = null;
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                if (line.startsWith("[") && line.endsWith("]")) {
                    section = new LinkedHashMap<String, String>();
                    sections.put(line.substring(1, line.length() - 1).trim(), section);
                }
                else if (section != null && line.indexOf('=') > 0) {
                    section.put(line.substring(0, line.indexOf('=')).trim(), line.substring(line.indexOf('=') + 1).trim());
                }
            }
        }
        catch (IOException e) {
            throw new IllegalStateException("Cannot read " + SEED, e);
        }
        Map<String, Actor> named = new HashMap<String, Actor>();
        for (Map.Entry<String, Map<String, String>> section : sections.entrySet()) {
            String kind = section.getKey().substring(0, section.getKey().indexOf(' '));
            String name = section.getKey().substring(kind.length() + 1).trim();
            Map<String, String> values = section.getValue();
            if (kind.equals("permission")) {
                addPermission(name, values.get("description"), !"false".equals(values.get("editable")));
            }
            else if (kind.equals("user") || kind.equals("group")) {
                Actor actor = kind.equals("user") ? new User() : new Group();
                actor.setName(name);
                actor.setDescription(values.get("description"));
                actor.setEmailAddress(values.get("email"));
                actor.setIsHidden(Boolean.valueOf("true".equals(values.get("hidden"))));
                actor.setIsEditable(Boolean.valueOf(!"false".equals(values.get("editable"))));
                if (values.get("locale") != null) {
                    actor.setLocaleId(I18NCache.getLocale(values.get("locale")).getLocaleId());
                }
                if (actor instanceof User) {
                    ((User) actor).setFirstName(values.get("firstName"));
                    ((User) actor).setLastName(values.get("lastName"));
                }
                add(actor);
                if (actor instanceof User) {
                    passwords.put(Long.valueOf(actor.getActorId().getId()), encrypt(values.get("password")));
                    ((User) actor).setPasswordCreatedOn(actor.getCreatedOn());
                }
                if ("true".equals(values.get("superUser"))) {
                    superUsers.add(Long.valueOf(actor.getActorId().getId()));
                }
                grants.put(Long.valueOf(actor.getActorId().getId()), split(values.get("permissions")));
                named.put(name, actor);
            }
            else if (kind.equals("policy")) {
                passwordPolicy = new PasswordPolicy(Integer.parseInt(values.get("minLength")),
                    Integer.parseInt(values.get("maxLength")), Boolean.parseBoolean(values.get("strong")));
            }
        }
        for (Map.Entry<String, Map<String, String>> section : sections.entrySet()) {
            String key = section.getKey();
            Map<String, String> values = section.getValue();
            if (key.startsWith("user ") || key.startsWith("group ")) {
                Actor actor = named.get(key.substring(key.indexOf(' ') + 1).trim());
                for (String group : split(values.get("groups"))) {
                    membersOf(named.get(group).getActorId().getId()).add(Long.valueOf(actor.getActorId().getId()));
                }
            }
            else if (key.startsWith("role ")) {
                addRoleTemplate(key.substring(5).trim(), values);
            }
            else if (key.startsWith("acl ")) {
                int[] access = new int[ActorAcl.ACCESS_NAMES.length];
                List<String> allowed = split(values.get("access"));
                for (int i = 0; i < access.length; i++) {
                    access[i] = allowed.contains(ActorAcl.ACCESS_NAMES[i]) ? 1 : 0;
                }
                actorAcls.add(new ActorAcl(new ActorAclId(ObjectId.next()), named.get(values.get("grantee")).getActorId(),
                    named.get(values.get("group")).getActorId(), access));
            }
        }
    }

    private static ApplicationPermission addPermission(String fullName, String description, boolean editable) {
        ApplicationPermission permission = permissions.get(fullName);
        if (permission == null) {
            permission = new ApplicationPermission(new ApplicationPermissionId(ObjectId.next()), fullName, description,
                Boolean.valueOf(editable));
            int slash = fullName.lastIndexOf('/');
            if (slash > 0) {
                addPermission(fullName.substring(0, slash), null, true).getSubPermissions().add(permission);
            }
            permissions.put(fullName, permission);
        }
        return permission;
    }

    /** A role section: "type" (object type), "description", "permissions", and "acl.TypeName = read, write, delete, associate". */
    private static void addRoleTemplate(String name, Map<String, String> values) {
        ContentType type = MetadataCache.getContentType(values.get("type"));
        RoleTemplate template = new RoleTemplate(new RoleTemplateId(ObjectId.next()), name, type.getContentTypeId(), new Date());
        template.setDescription(values.get("description"));
        for (Map.Entry<String, String> value : values.entrySet()) {
            if (value.getKey().startsWith("acl.")) {
                ContentType aclType = MetadataCache.getContentType(value.getKey().substring(4));
                List<String> access = split(value.getValue());
                template.getRoleAcls().add(new RoleTemplateAcl(new RoleTemplateAclId(ObjectId.next()),
                    aclType.getContentTypeId(), aclType.getRootFolderId(), access.contains("read") ? 1 : 0,
                    access.contains("write") ? 1 : 0, access.contains("delete") ? 1 : 0, access.contains("associate") ? 1 : 0));
            }
        }
        for (String permission : split(values.get("permissions"))) {
            template.getApplicationPermissions().add(addPermission(permission, null, true).getApplicationPermissionId());
        }
        roleTemplates.put(Long.valueOf(template.getRoleTemplateId().getId()), template);
    }

    private static List<String> split(String list) {
        List<String> result = new ArrayList<String>();
        if (list != null) {
            for (String item : list.split(",")) {
                if (!item.trim().isEmpty()) {
                    result.add(item.trim());
                }
            }
        }
        return result;
    }
}
