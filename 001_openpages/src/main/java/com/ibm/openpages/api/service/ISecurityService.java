package com.ibm.openpages.api.service;

import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.resource.IFolder;
import com.ibm.openpages.api.security.GroupInfo;
import com.ibm.openpages.api.security.GroupOptions;
import com.ibm.openpages.api.security.IAdminPermission;
import com.ibm.openpages.api.security.IApplicationPermission;
import com.ibm.openpages.api.security.IGroup;
import com.ibm.openpages.api.security.IPasswordPolicy;
import com.ibm.openpages.api.security.IRoleAssignment;
import com.ibm.openpages.api.security.IRoleTemplate;
import com.ibm.openpages.api.security.ISecurityPrincipal;
import com.ibm.openpages.api.security.IUser;
import com.ibm.openpages.api.security.UserInfo;

import java.util.Iterator;
import java.util.List;

/**<p>
 * This service provides all the behaviour for managing groups, users, role templates and permissions.
 * However it does not provide a complete API for working with these types of objects.<br>
 * <p>
 * The {@link IPrincipalFactory} provides the API and general behaviour for working with any type of object that represents a principal within OpenPages.<br>
 * User and group objects can be obtained using the service methods exposed by the ISecurityService.
 * However to view the ActorGUIDs associated directly with a group or user you must use the factory.<br>
 * To view the {@link IRoleAssignment} objects associated to a group or user you must use the ISecurityService.<br>
 * The {@link IPrincipalFactory} has getPermissions which returns the IPermission objects for a group or user.
 * This method considers the absolute set of permissions of the object and will include those inherited from
 * their membership in groups.
 * The {@link IPrincipalFactory} has grantPermissions and revokePermission methods to facilitate adding and removing
 * permission.<br>
 * The {@link ISecurityService} has assignRole and assignRoles methods to facilitate add roletemplates explicitly
 * to users by way of role assignments.
 * </p>.
 */

public interface ISecurityService
{
    /**
     * Determines if the context user is a security administrator.
     * @return true if the context user is a security administrator.
     */
    public boolean isSecurityAdministrator();

    /**
     * Creates a IGroup with the supplied GroupInfo.
     * The current user is the context user.
     * @param groupInfo to create.
     * @return the IGroup.
     */
    public IGroup createGroup(GroupInfo groupInfo);

    /**
     * Creates a IGroup with the supplied GroupInfo.
     * The current user is the context user.
     * If parentGroup is not null then the new group will be a sub-group of the parentGroup.
     * @param groupInfo to create.
     * @param parentGroup which is to be the parent group.
     * @return the IGroup.
     */
    public IGroup createGroup(GroupInfo groupInfo, IGroup parentGroup);

    /**
     * Creates a new IUser with the supplied properties and adds the user to the groups.
     * The current user is the context user.
     * A IGroup represents a group of users that receive common permissions.
     * @param userInfo The UserInfo describing the User to create.
     * @param groups The IGroups.  A null value is the same and an empty list.
     * @return The IUser.
     */
    public IUser createUser(UserInfo userInfo, List<IGroup> groups);

    /**
     * Deletes the IUser's.
     * The current user is the context user.
     * @param users to delete.
     */
    public void deleteUsers(List<IUser> users);

    /**
     * Anonymizes the user with the supplied IUser identifier.
     * The current user is the context user.
     * This action can take the name of the IUser and other user related information to an anonymous state.
     * This action can only be performed on a IUser that is in a deleted state.
     * @param userGUID Is the user identifier.
     * @param displayName Is the display name that will be associated to the user.
     */
    public void anonymizeUser(Id userGUID, String displayName);

    /**
     * Deletes the IGroup's.  Deleting groups that are associated with a role template based permission
     * assignment might have undesired side effects.
     * The current user is the context user.
     * @param groups to delete.
     */
    public void deleteGroups(List<IGroup> groups);

    /**
     * Gets the IGroup's for the tenant.
     * @param includeSubGroup whether sub-groups are included.
     * @return Iterator of IGroup objects
     */
    public Iterator<IGroup> getGroups(boolean includeSubGroup);

    /**
     * Gets the IUser's for the tenant, including both active and inactive (anonymized
     * and non-anonymized) user.
     * The current user is the context user.
     *
     * @return Iterator of IUser objects
     */
    public Iterator<IUser> getUsers(boolean includeDeletedUsers);

    /**Finds the IGroup corresponding to the GroupId
    *
    * @param groupId id of the IGroup within OpenPages
    * @return instance of the IGroup
    */
   public IGroup getGroup(Id groupId);

    /**Finds the IGroup corresponding to the groupId, optional attributes can be retrieved.
    *
    * @param groupId id of the IGroup within OpenPages
    * @param options will determine which attributes are returned with the IGroup.
    * @return instance of the IGroup
    */
   public IGroup getGroup(Id groupId, GroupOptions options);


   /**Finds the IGroup corresponding to the name.
    *
    * @param name of the group.
    * @return instance of the IGroup
    */
   public IGroup getGroup(String name);

   /**Finds the IGroup corresponding to the name and optional attribute.
    *
    * @param name of the group.
    * @return instance of the IGroup
    */
   public IGroup getGroup(String name, GroupOptions options);


    /**
     * Gets the IUser with the supplied IUser identifier.
     * The current user is the context user.
     * @param userGUID Is the IUser identifier.
     * @return The IUser.
     */
    public IUser getUser(Id userGUID);

    /**
     * Gets the IUser with the supplied name.
     * The current user is the context user.
     * @param name is the name of the IUser to get.
     * @return the user.
     */
    public IUser getUser(String name);

    /**
     * Gets the top-level GRCGRoup's for the tenant.
     * The current user is the context user.
     * @return Iterator of GRCGroup objects
     */
    public Iterator<IGroup> getTopLevelGroups();


    /**
     * Assigns a number of IRoleTemplates in the supplied roleTemplate
     * to the supplied IUser on a set of IFolder objects.
     * If any role in the supplied roleTemplates have any read-only permissions then
     * they will be ignored.
     * The current user is the context user.
     * A IRoleTemplate is a list of IPermission's
     * @param user that the roles are to apply to.
     * @param roleTemplates to apply to the IUser.
     * @param containers that are the scope for the assignment.
     */
    public void assignRoles(IUser user,
                              List<IRoleTemplate> roleTemplates,
                              List<IFolder> containers);

    /**
     * Assigns a IRoleTemplate that is represented in the supplied roleTemplate
     * to the supplied IUser on a set of IFolder objects.
     * If a role in the supplied roleTemplate has any read-only permissions then
     * they will be ignored.
     * The current user is the context user.
     * @param user that the roles are to apply to.
     * @param roleTemplate to apply to the IUser.
     * @param container that is the scope for the assignment.
     */
    public void assignRole(IUser user,
                           IRoleTemplate roleTemplate,
                           IFolder container);

    /**
     * Assigns a number of IRoleTemplates that are represented in the supplied roleTemplate
     * to the supplied IGroup on a set of IFolder objects.
     * If any role in the supplied roleTemplates have any read-only permissions then
     * they will be ignored.
     * The current user is the context user.
     * A IRoleTemplate is a list of IPermission's
     * @param group that the roles are to apply to.
     * @param roleTemplates to apply to the IGroup.
     * @param containers that are the scope for the assignment.
     */
    public void assignRoles(IGroup group,
                              List<IRoleTemplate> roleTemplates,
                              List<IFolder> containers);

    /**
     * Assigns a IRoleTemplate that is represented in the supplied roleTemplate to the
     * supplied IGroup on a set of IFolder objects.
     * If a role in the supplied roleTemplate has any read-only permissions then
     * they will be ignored.
     * The current user is the context user.
     * A IRoleTemplate is a list of IPermission's
     * @param group that the roles are to apply to.
     * @param roleTemplate to apply to the IGroup.
     * @param container where the roles are to be applied.
     */
    public void assignRole(IGroup group,
             IRoleTemplate roleTemplate,
             IFolder container);

    /**
     * Gets all the role templates in the repository.
     * @param includeSystem
     *            If true system role templates are returned.
     * @param includeCustom
     *            If true cusotm role templates are returned.
     * @return Iterator of IRoleTemplate objects.
     */
    public Iterator<IRoleTemplate> getRoleTemplates(boolean includeSystem, boolean includeCustom);

    /**
     * Gets the IRoleTemplate with the supplied roleTemplateId.
     * The current user is the context user.
     * @param roleTemplateId is the IRoleTemplate identifier.
      * @return The IRoleTemplate.
     */
    public IRoleTemplate getRoleTemplate(Id roleTemplateId);

    /**
     * Gets a IRoleTemplate that represents all the groups with the supplied name.
     * The IRoleTemplate currently has empty permissions because of performance concerns.
     * The current user is the context user.
     * @param roleTemplateName is the name of the IRoleTemplate to get.
      * @return the role template.
     */
    public IRoleTemplate getRoleTemplate(String roleTemplateName);
    /**<p>authentication service shall to any password comlpier checks for new passwords as defined 
    by the password policy associated to the object being updated.
    This method it can be called by UI prompters for-->field constraints informing about password strength requirements
    <p> *@return current IPasswordPolicy
     */
    public IPasswordPolicy getCurrentPasswordPolicy();
        
    
    /**Gets the groups that are accessible to the current connection user.
     * @return an Iterator over the collection of accessible groups.
     */
    public Iterator<IGroup> getAccessibleGroups();

    /**
     * Gets the IApplicationPermission corresponding to the identifier.
     * @param permId of the IPermission
     * @return IPermission corresponding to the permId.
     */
    public IApplicationPermission getApplicationPermission(Id permId);

    /**
     * Gets the IApplicationPermission corresponding to the permission name.
     * @param name .
     * @return IApplicationPermission corresponding to the name.
     */
    public IApplicationPermission getApplicationPermission(String name);

    /**
     * Gets all the IApplicationPermissions.
     * @return List of IApplicationPermission objects.
     */
    public List<IApplicationPermission> getApplicationPermissions();
    
    /**
     * Determines if the authenticated <code>User</code>
     * has the supplied <code>Permission</code>.
     * @param permission to check if granted to context user.
     * @return true if the context user has the supplied permission.
     */
    public boolean hasPermission(IApplicationPermission permission);    
    
    /**
     * Gets the
     * <i>explicit</i>
     * IRoleAssignment objects associated to this IUser on a IFolder object.
     *
     * @return Iterator of IRoleAssignment objects.
     */
    public Iterator<IRoleAssignment> getRoleAssignments();

    /**
     * Gets the
     * <i>explicit</i>
     * IRoleAssignment objects for this ISecurityPrincipal on a IFolder 
     * and role template
     * specified
     * in the options.
     * The current user is the context user.
     *
     * <b>Warning:</b> See the warning on
     * <a href="#getRoleAssignments()"><code>getRoleAssignments()</code></a>.
     *
     * @param principal The ISecurityPrincipal
     * @param roleTemplate The IRoleTemplate to use or <code>null</code> for any role template
     * @param folder The IFolder where used or <code>null</code> 
     * to look at any folder.
     *
     * @return Iterator of IRoleAssignment objects.
     */
    public Iterator<IRoleAssignment> getRoleAssignments(ISecurityPrincipal principal, IRoleTemplate roleTemplate,
                                                          IFolder folder);
    
    /**
     * Gets the IRoleAssignment with the supplied IRoleAssignment identifier.
     * The current user is the context user.
     * @param roleAssignmentId is the IRoleAssignment identifier.
     * @return The IRoleAssignment.
     */
    public IRoleAssignment getRoleAssignment(Id roleAssignmentId);    
    
    
    /**Gets the Single connection user for this session
     * @return IUser object
     */
    public IUser getCurrentUser();

    /**
     * Retrieve a collection of IAdminPermissions from an input collection of PrincipalIds
     * filtered by a collection of Ids (which can be Groups or RoleTemplates).  If an emtpy
     * list of impersonate ids is provided, all the IAdminPermissions for the context user
     * are returned.
     * @param principalIds - List of Ids corresponding to Users or Groups.
     * @param impersonateIds - List of Ids corresponding to Groups of Role Templates.
     * @return List of IAdminPermissions.
     */
    public List<IAdminPermission> getAdminPermissions(List<Id> principalIds, List<Id> impersonateIds);

    /**
    * Is this Id associated to a user?
    *
    *
    * @param id Id of object 
    * @return true if Id specified is associated to a user, false otherwise.
    */
   public boolean isUser(Id id);    
    
    /**
     * Is the user supplied a Super Administrator?
     * The current user is the context user.
     * @param user
     * @return true if the user is a Super Administrator.
     */
    public boolean isSuperAdministrator(IUser user);   
    
    /**
     * Returns the list of actor ids that the requested object can impersonate or the empty list
     * if no impersonation is occurring.
     *
     * @param actorId
     * @return
     */
    public List<Id> getActorImpersonates(Id actorId);
}
