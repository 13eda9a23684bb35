/*
 * Wraps the SDK security service behind the public ISecurityService API: each method checks its
 * arguments, turns API Ids into SDK ids through Helper.convert, calls the SDK, and wraps the SDK
 * users, groups, role templates, permissions and assignments in this package's Impl classes. The
 * checked SDK exceptions are rethrown as the API's unchecked exceptions, so callers see no checked
 * exceptions. Most methods fetch the SDK service from the inherited session on every call. The
 * assignment queries, the ACL and permission-tree reads, the impersonation lookup and
 * anonymization use the instance cached by the constructor instead. Every wrapper gets this
 * instance, and the package-private getters near the end expose the cached services to code in the
 * same package.
 */
package com.ibm.openpages.api.service.local.security;

import com.ibm.openpages.api.AccessDeniedException;
import com.ibm.openpages.api.Check;
import com.ibm.openpages.api.InvalidArgumentException;
import com.ibm.openpages.api.ObjectAlreadyExistsException;
import com.ibm.openpages.api.ObjectNotFoundException;
import com.ibm.openpages.api.OpenPagesException;
import com.ibm.openpages.api.PasswordException;
import com.ibm.openpages.api.RoleException;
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
import com.ibm.openpages.api.service.IConfigurationService;
import com.ibm.openpages.api.service.IMetaDataService;
import com.ibm.openpages.api.service.IResourceService;
import com.ibm.openpages.api.service.ISecurityService;
import com.ibm.openpages.api.service.IServiceFactory;
import com.ibm.openpages.api.service.local.BaseService;
import com.ibm.openpages.api.service.local.Helper;
import com.ibm.openpages.api.service.local.Messages;
import com.openpages.sdk.OpenpagesServiceException;
import com.openpages.sdk.OpenpagesSession;
import com.openpages.sdk.OpenpagesSessionException;
import com.openpages.sdk.common.IllegalOperationException;
import com.openpages.sdk.i18n.I18NService;
import com.openpages.sdk.i18n.LocaleNotFoundException;
import com.openpages.sdk.i18n.OpenpagesLocale;
import com.openpages.sdk.repository.ResourceId;
import com.openpages.sdk.security.ActorAcl;
import com.openpages.sdk.security.ActorAclNotFoundException;
import com.openpages.sdk.security.ActorAclOptions;
import com.openpages.sdk.security.ActorAlreadyExistException;
import com.openpages.sdk.security.ActorId;
import com.openpages.sdk.security.ActorNotFoundException;
import com.openpages.sdk.security.ApplicationPermission;
import com.openpages.sdk.security.ApplicationPermissionId;
import com.openpages.sdk.security.Group;
import com.openpages.sdk.security.InvalidMembershipException;
import com.openpages.sdk.security.MemberAlreadyExistException;
import com.openpages.sdk.security.PasswordPolicy;
import com.openpages.sdk.security.PasswordPolicyException;
import com.openpages.sdk.security.SecurityService;
import com.openpages.sdk.security.User;
import com.openpages.sdk.security.role.RoleAssignment;
import com.openpages.sdk.security.role.RoleAssignmentFailedException;
import com.openpages.sdk.security.role.RoleAssignmentId;
import com.openpages.sdk.security.role.RoleAssignmentOptions;
import com.openpages.sdk.security.role.RoleTemplate;
import com.openpages.sdk.security.role.RoleTemplateId;
import com.openpages.sdk.security.role.RoleTemplateNotFoundException;
import com.openpages.sdk.security.role.RoleTemplateOptions;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * {@inheritDoc}
 *
 * <p>The caller must be a security administrator to perform many of the operations within 
 * ISecurityService.  Any operation (other than {@link #isSecurityAdministrator()}) may throw AccessDeniedException is 
 * call is made when the the current user is not the security administrator.
 */
public class SecurityServiceImpl extends BaseService implements ISecurityService {

    /**
     * Public API services created once from the factory in the constructor. This class only hands
     * them out through the package-private getters and never calls them itself.
     */
    private IMetaDataService _metadataService = null;
    private IConfigurationService _configurationService = null;
    private IResourceService _resourceService = null;
    /**
     * SDK services captured from the session at construction. _opSecurityService backs the
     * role-assignment, ACL, permission-tree, isUser, impersonation and anonymization calls.
     * _opI18N is only returned by getOpI18N, since createUser asks the session for its own I18N
     * service.
     */
    private SecurityService _opSecurityService = null;
    private I18NService _opI18N = null;

    /**
     * The factory calls run first and outside the try, so only the two session lookups are
     * wrapped. A failure in either one is rethrown as OpenPagesException, with the class name as
     * the message argument, and no instance is returned.
     */
    public SecurityServiceImpl (OpenpagesSession session, IServiceFactory svcFact) {
        super(session);
        _metadataService = svcFact.createMetaDataService();
        _configurationService = svcFact.createConfigurationService();
        _resourceService = svcFact.createResourceService();

        // Both SDK services are fetched in one try, so if the security service lookup fails, the
        // I18N lookup is never tried.
        try {
            _opSecurityService = session.getSecurityService();
            _opI18N = session.getI18NService();
        }
        catch (OpenpagesSessionException se) {
            throw new OpenPagesException(Messages.getMessage(Messages.OP_API_ERR_REQUEST_FAILED, new Object[]{"SecurityServiceImpl"}), se);
        }
        catch (OpenpagesServiceException ose) {
            throw new OpenPagesException(Messages.getMessage(Messages.OP_API_ERR_REQUEST_FAILED,  new Object[]{"SecurityServiceImpl"}), ose);
        }
    }

    /**
     * {@inheritDoc}
     *
     */
    @Override
    public boolean isSecurityAdministrator() {

        // The SDK service is asked again on every call rather than read from the cached field, and
        // its answer is returned unchanged. A session or service failure becomes
        // OpenPagesException.
        try {
            return session.getSecurityService().isSecurityAdministrator();
        }
        catch (OpenpagesSessionException se) {
            throw new OpenPagesException(Messages.getMessage(Messages.OP_API_ERR_REQUEST_FAILED, new Object[]{"isSecurityAdministrator"}), se);
        }
        catch (OpenpagesServiceException ose) {                
            throw new OpenPagesException(Messages.getMessage(Messages.OP_API_ERR_REQUEST_FAILED, new Object[]{"isSecurityAdministrator"}), ose);
        }
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public IGroup createGroup(GroupInfo groupInfo) {
        // The result is built from what the SDK returns, not from the local Group, so the wrapper
        // holds whatever the service stored and sent back.
        IGroup newUserGroup = null;

        // A null spec is rejected with an OpenPagesException carrying its own text, before the
        // session is touched. It does not go through Check, unlike the other null checks in this
        // class.
        if (null == groupInfo) {
            throw new OpenPagesException("A valid group specification must be provided to create a new group.");
        }

        try {
            SecurityService securityService = session.getSecurityService();
            // Only these six GroupInfo fields are copied onto the new SDK Group. No parent id is
            // given, because this overload uses the one-argument SDK createGroup.
            Group newGroup = new Group();

            newGroup.setName(groupInfo.getName());
            newGroup.setDescription(groupInfo.getDescription());
            newGroup.setEmailAddress(groupInfo.getEmail());
            newGroup.setIsEnabled(groupInfo.isEnabled());
            newGroup.setIsHidden(groupInfo.isHidden());
            newGroup.setAdminLevel(groupInfo.getLevel());                      

            // The returned Group is wrapped with this service so the GroupImpl can reach the
            // session-backed helpers later.
            Group group = securityService.createGroup(newGroup);

            newUserGroup = new GroupImpl(group, this);   
            
            return newUserGroup;

        } catch (OpenpagesSessionException se) {
            throw new OpenPagesException(Messages.getMessage(Messages.OP_API_ERR_REQUEST_FAILED, new Object[]{"createGroup"}), se);
        } catch (OpenpagesServiceException ose) {
            // A service error with code -5500 is rethrown as AccessDeniedException. Any other code
            // becomes a generic request-failed OpenPagesException, and the SDK exception is kept
            // as the cause in both cases.
            if (ose.getCode() == -5500) {	
                throw new AccessDeniedException(Messages.getMessage(Messages.OP_API_ERR_ACCESS_DENIED, new Object[]{"createGroup"}), ose);
            } else {
                throw new OpenPagesException(Messages.getMessage(Messages.OP_API_ERR_REQUEST_FAILED, new Object[]{"createGroup"}), ose);
            }                    
        } catch (ActorAlreadyExistException aaee) {
            throw new ObjectAlreadyExistsException(aaee);
        }

    }

    /**
     * Same field copy as the one-argument overload, but the group is created under a parent.
     * groupInfo is checked first, so if both arguments are null the caller gets the groupInfo
     * message.
     */
    @Override
    public IGroup createGroup(GroupInfo groupInfo, IGroup parentGroup) {

        IGroup newUserGroup = null;

        if (null == groupInfo) {
            throw new OpenPagesException("A valid group specification must be provided to create a new group.");
        }

        // The parent is checked through Check before any SDK work, so a null parent never reaches
        // the session.
        Check.checkNotNull(parentGroup, "A valid parentGroup must be specified.");

        try {
            SecurityService securityService = session.getSecurityService();
            Group newGroup  = new Group();

            newGroup.setName(groupInfo.getName());
            newGroup.setDescription(groupInfo.getDescription());
            newGroup.setEmailAddress(groupInfo.getEmail());
            newGroup.setIsEnabled(groupInfo.isEnabled());
            newGroup.setIsHidden(groupInfo.isHidden());
            newGroup.setAdminLevel(groupInfo.getLevel());

            // Only getId is read from the parent, so any IGroup implementation works here. Its API
            // Id is converted to the SDK ActorId that the two-argument createGroup expects.
            Id id = parentGroup.getId();

            ActorId groupId = Helper.convert(ActorId.class, id);
            Group group     = securityService.createGroup(groupId, newGroup);

            newUserGroup =  new GroupImpl(group, this);

            return newUserGroup;

        } catch (OpenpagesSessionException se) {
            throw new OpenPagesException(Messages.getMessage(Messages.OP_API_ERR_REQUEST_FAILED, new Object[]{"createGroup"}), se);
        } catch (OpenpagesServiceException ose) {
            if (ose.getCode() == -5500) {
                throw new AccessDeniedException(Messages.getMessage(Messages.OP_API_ERR_ACCESS_DENIED, new Object[]{"createGroup"}), ose);
            } else {
                throw new OpenPagesException(Messages.getMessage(Messages.OP_API_ERR_REQUEST_FAILED, new Object[]{"createGroup"}),ose);
            }                    
        } catch (ActorAlreadyExistException aaee) {
            throw new ObjectAlreadyExistsException(aaee);
        }
    }


    /**
     * Creates the SDK user first, then adds it to each listed group one by one. An empty groups
     * list gives a user with no memberships.
     */
    @Override
    public IUser createUser(UserInfo userInfo, List<IGroup> groups) {

        // userInfo is checked before groups, so with both null the caller gets this message rather
        // than the Check message.
        if (userInfo == null) {
            throw new OpenPagesException("Valid user specification must be provided.");
        }

        IUser newUser = null;
        Check.checkNotNull(groups, "A valid List of groups must be specified.");
        try {
            SecurityService securityService = session.getSecurityService();
            // The I18N service is fetched from the session here, not taken from the cached _opI18N
            // field.
            I18NService i18N = session.getI18NService();
 
            // The locale is looked up by the string form of userInfo's locale. A name the I18N
            // service does not know raises LocaleNotFoundException, which is rethrown as
            // ObjectNotFoundException before any user is created.
            OpenpagesLocale opLocale = i18N.getLocale(userInfo.getLocale().toString());
           
            // Every profile, password and flag field is copied from UserInfo. The locale is stored
            // as the SDK locale id found above, not as the Java locale.
            User user = new User();
            user.setName(userInfo.getName());
            user.setFirstName(userInfo.getFirstName());
            user.setLastName(userInfo.getLastName());
            user.setMiddleName(userInfo.getMiddleName());
            user.setDescription(userInfo.getDescription());
            user.setIsEnabled(userInfo.isEnabled());
            user.setIsHidden(userInfo.isHidden());
            user.setLocaleId(opLocale.getLocaleId());
            user.setEmailAddress(userInfo.getEmail());
            user.setPassword(userInfo.getPassword());
            user.setPasswordExpiresInDays(userInfo.getPasswordExpiresInDays());
            user.setIsTemporaryPassword(userInfo.isTemporaryPassword());
            user.setIsPasswordChangeFromAdmin(userInfo.isPasswordChangeFromAdmin());

            // The user exists on the server from here on. If a later addGroupMember call fails,
            // the user and the memberships already added stay in place, and the caller gets the
            // mapped exception instead of the new user.
            User opUser = securityService.createUser(user);
            newUser = new UserImpl(opUser, this);

            // Each group's API id is converted to an ActorId and the new user's actor id is added
            // as its member. The SDK membership errors map as follows: MemberAlreadyExistException
            // to ObjectAlreadyExistsException, InvalidMembershipException to
            // InvalidArgumentException, ActorNotFoundException to ObjectNotFoundException.
            Iterator<IGroup> groupIt = groups.iterator();
            while (groupIt.hasNext()) {
                IGroup group = groupIt.next();
                ActorId groupId = Helper.convert(ActorId.class, group.getId());
                securityService.addGroupMember(opUser.getActorId(), groupId);
            }

            return newUser;
            
        } catch (OpenpagesSessionException se) {
            throw new OpenPagesException(Messages.getMessage(Messages.OP_API_ERR_REQUEST_FAILED, new Object[]{"createUser"}), se);
        } catch (OpenpagesServiceException ose) {
            // As in createGroup, only service code -5500 is rethrown as AccessDeniedException.
            // Every other code becomes a generic request-failed OpenPagesException.
            if ( ose.getCode() == -5500 ) {	
                throw new AccessDeniedException(Messages.getMessage(Messages.OP_API_ERR_ACCESS_DENIED, new Object[]{"ceateUser"}), ose);
            } else {
                throw new OpenPagesException(Messages.getMessage(Messages.OP_API_ERR_REQUEST_FAILED, new Object[]{"createUser"}),ose);
            }                    
        } catch (LocaleNotFoundException lnfe) {
            throw new ObjectNotFoundException(lnfe);
        } catch (ActorAlreadyExistException aaee) {
            throw new ObjectAlreadyExistsException(aaee);    						
        } catch (MemberAlreadyExistException maee) {
            throw new ObjectAlreadyExistsException(maee);            
        } catch (InvalidMembershipException ime) { 
            throw new InvalidArgumentException(ime);				
        } catch (ActorNotFoundException anfe) { 
            throw new ObjectNotFoundException(anfe);            
        } catch (PasswordPolicyException ppe) {
            throw new PasswordException(ppe);
        }            
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void deleteUsers (List<IUser> users) {

        // Deletes users one at a time in list order. An empty list makes no SDK call. If a
        // deletion fails, the users before it stay deleted and the rest are never tried. No
        // service code is mapped to AccessDeniedException here, so every service error becomes
        // request-failed.
        Check.checkNotNull(users, "A List of users must be specified.");

        try {

            SecurityService securityService = session.getSecurityService();         
            Iterator<IUser> userIt = users.iterator();
            while (userIt.hasNext()) {
                IUser user = userIt.next();
                // Only the user's API id is used. It is converted to the SDK ActorId that
                // deleteUser takes.
                ActorId actorId = Helper.convert(ActorId.class, user.getId());
                securityService.deleteUser(actorId);
            }
        } catch (OpenpagesSessionException se) {
            throw new OpenPagesException(Messages.getMessage(Messages.OP_API_ERR_REQUEST_FAILED, new Object[]{"deleteUsers"}), se);
        } catch (OpenpagesServiceException ose) {
            throw new OpenPagesException(Messages.getMessage(Messages.OP_API_ERR_REQUEST_FAILED, new Object[]{"deleteUsers"}), ose);
        } catch (ActorNotFoundException anfe) {
            throw new ObjectNotFoundException(anfe);
        }          
    }

    /**
     * {@inheritDoc}
     *
     */
    @Override
    public void deleteGroups (List<IGroup> groups) {
        // Same pattern as deleteUsers, applied to groups: deletion in list order, and the
        // deletions made before a failure are kept.
        Check.checkNotNull(groups, "A List of groups must be specified.");

        try {
            SecurityService securityService = session.getSecurityService(); 

            Iterator<IGroup> groupIt = groups.iterator();
            while (groupIt.hasNext()) {
                IGroup group = groupIt.next();
                ActorId actorId = Helper.convert(ActorId.class, group.getId());
                securityService.deleteGroup(actorId);
            }

        } catch (OpenpagesSessionException se) {
            throw new OpenPagesException(Messages.getMessage(Messages.OP_API_ERR_REQUEST_FAILED, new Object[]{"deleteGroups"}), se);
        } catch (OpenpagesServiceException ose) {
            throw new OpenPagesException(Messages.getMessage(Messages.OP_API_ERR_REQUEST_FAILED, new Object[]{"deleteGroups"}), ose);
        } catch (ActorNotFoundException anfe) {
            throw new ObjectNotFoundException(anfe);
        }
    }

    /**
     * {@inheritDoc}
     *
     */
    @Override
    public Iterator<IGroup> getGroups(boolean includeActiveGroupsOnly) {
        // The whole SDK list is wrapped into a new list before returning. The caller gets an
        // iterator over that copy, so nothing is fetched lazily as it iterates.
        List<IGroup> groups = new ArrayList<IGroup>();
        try {
            SecurityService securityService = session.getSecurityService();

            List opGroups = null;

            // The flag picks between two SDK calls: the active-only list when true, the full group
            // list when false.
            if (includeActiveGroupsOnly) {
                opGroups = securityService.getActiveGroupList();                
            } else {
                opGroups = securityService.getGroupList();                
            }          
            
            // The SDK lists are raw, so each element is cast to Group. An element of any other
            // type would fail with ClassCastException, which is not wrapped.
            Iterator groupIt = opGroups.iterator();
            while (groupIt.hasNext()) {
                Group opGroup = (Group)groupIt.next();
                GroupImpl groupImpl = new GroupImpl(opGroup, this);
                groups.add(groupImpl);
            }

        } catch (OpenpagesSessionException se) {
            throw new OpenPagesException(Messages.getMessage(Messages.OP_API_ERR_REQUEST_FAILED, new Object[]{"getGroups"}), se);
        } catch (OpenpagesServiceException ose) {
            throw new OpenPagesException(Messages.getMessage(Messages.OP_API_ERR_REQUEST_FAILED, new Object[]{"getGroups"}), ose);
        }
        return groups.iterator();
    }

    /**
     * {@inheritDoc}
     *
     */
    @Override
    public Iterator<IUser> getUsers(boolean includeActiveUsersOnly) {
        // Mirrors getGroups for users. The flag picks the active-only or the full SDK user list,
        // and each element is wrapped in a UserImpl.
        List<IUser> users = new ArrayList<IUser>();
        try {
            SecurityService securityService = session.getSecurityService();

            List opUsers = null;

            if (includeActiveUsersOnly) {
                opUsers = securityService.getActiveUserList();                
            } else {
                opUsers = securityService.getUserList();                
            }          
            
            // Each raw element is cast to the SDK User before wrapping. The returned iterator runs
            // over a list built in full here.
            Iterator userIt = opUsers.iterator();
            while (userIt.hasNext()) {
                User opUser = (User)userIt.next();
                UserImpl userImpl = new UserImpl(opUser, this);
                users.add(userImpl);
            }

        } catch (OpenpagesSessionException se) {
            throw new OpenPagesException(Messages.getMessage(Messages.OP_API_ERR_REQUEST_FAILED, new Object[]{"getUsers"}), se);
        } catch (OpenpagesServiceException ose) {
            throw new OpenPagesException(Messages.getMessage(Messages.OP_API_ERR_REQUEST_FAILED,  new Object[]{"getUsers"}), ose);
        }
        return users.iterator();


    }

    /**
     * {@inheritDoc}
     *
     */
    @Override
    public IGroup getGroup (Id groupId) {

        // Looks the group up by converted ActorId with the same SDK call that the options overload
        // uses when members are included. This lookup therefore behaves like getGroup(id, options)
        // with includeMembers set.
        Check.checkNotNull(groupId, "GroupId cannot be null.");
        IGroup group = null;

        try {

            SecurityService securityService = session.getSecurityService();
            ActorId actorId                 = Helper.convert(ActorId.class, groupId);
            Group opGroup                   = securityService.getGroup(actorId);

            group = new GroupImpl(opGroup, this);
            return group;

        } catch (OpenpagesSessionException se) {
            throw new OpenPagesException(Messages.getMessage(Messages.OP_API_ERR_REQUEST_FAILED,  new Object[]{"getGroup"}), se);

        } catch (OpenpagesServiceException ose) {
            throw new OpenPagesException(Messages.getMessage(Messages.OP_API_ERR_REQUEST_FAILED,  new Object[]{"getGroup"}), ose);

        } catch (ActorNotFoundException anfe) {
            throw new ObjectNotFoundException(anfe);
        }

    }

    /**
     * {@inheritDoc}
     *
     */
    @Override
    public IGroup getGroup(Id groupId, GroupOptions options) {
        // Both the id and the options are required. Only the options' includeMembers flag is read.
        Check.checkNotNull(groupId, "groupId cannot be null.");
        Check.checkNotNull(options, "options cannot be null.");
        IGroup group = null;

        try {
            SecurityService securityService = session.getSecurityService();
            ActorId actorId = Helper.convert(ActorId.class, groupId);
            Group opGroup = null;
            // With includeMembers true the full SDK group is loaded. Otherwise
            // getGroupWithoutMembers is called. Either way the result is wrapped in a GroupImpl.
            if (options.isIncludeMembers()) {
                opGroup = securityService.getGroup(actorId);
            } else {
                opGroup = securityService.getGroupWithoutMembers(actorId);
            }
            group = new GroupImpl(opGroup, this);
            return group;

        } catch (OpenpagesSessionException se) {
            throw new OpenPagesException(Messages.getMessage(Messages.OP_API_ERR_REQUEST_FAILED, new Object[]{"getGroup"}), se);

        } catch (OpenpagesServiceException ose) {
            throw new OpenPagesException(Messages.getMessage(Messages.OP_API_ERR_REQUEST_FAILED, new Object[]{"getGroup"}), ose);

        } catch (ActorNotFoundException anfe) {
            throw new ObjectNotFoundException(anfe);
        }        
    }

    /**
     * {@inheritDoc}
     *
     */
    @Override
    public IGroup getGroup(String groupName) {

        // A lookup by name. An unknown name raises ActorNotFoundException, which is rethrown as
        // ObjectNotFoundException, so a null return is never handed on.
        Check.checkNotNull(groupName, "GroupName cannot be null.");
        IGroup group = null;

        try {
            SecurityService securityService = session.getSecurityService();
            Group opGroup = securityService.getGroup(groupName);
            group = new GroupImpl(opGroup, this);

            return group;

        } catch (OpenpagesSessionException se) {
            throw new OpenPagesException(Messages.getMessage(Messages.OP_API_ERR_REQUEST_FAILED, new Object[]{"getGroup"}), se);

        } catch (OpenpagesServiceException ose) {
            throw new OpenPagesException(Messages.getMessage(Messages.OP_API_ERR_REQUEST_FAILED, new Object[]{"getGroup"}), ose);

        } catch (ActorNotFoundException anfe) {
            throw new ObjectNotFoundException(anfe);
        }

    }

    /**
     * {@inheritDoc}
     *
     */
    @Override
    public IGroup getGroup(String groupName, GroupOptions options) {

        // The by-name version of the options lookup, switching between the same two SDK calls on
        // includeMembers.
        Check.checkNotNull(groupName, "groupName cannot be null.");
        Check.checkNotNull(options, "options cannot be null.");        
        IGroup group = null;

        try {
            SecurityService securityService = session.getSecurityService();
            Group opGroup = null;

            if (options.isIncludeMembers()) {
                opGroup = securityService.getGroup(groupName);
            } else {
                opGroup = securityService.getGroupWithoutMembers(groupName);
            }

            group = new GroupImpl(opGroup, this);
            return group;

        } catch (OpenpagesSessionException se) {
            throw new OpenPagesException(Messages.getMessage(Messages.OP_API_ERR_REQUEST_FAILED, new Object[]{"getGroup"}), se);

        } catch (OpenpagesServiceException ose) {
            throw new OpenPagesException(Messages.getMessage(Messages.OP_API_ERR_REQUEST_FAILED, new Object[]{"getGroup"}), ose);

        } catch (ActorNotFoundException anfe) {
            throw new ObjectNotFoundException(anfe);
        }

    }

    /**
     * {@inheritDoc}
     *
     */
    @Override
    public IUser getUser (Id userId) {

        // Converts the API id to an ActorId and wraps the SDK user. An unknown id surfaces as
        // ObjectNotFoundException.
        Check.checkNotNull(userId, "UserId cannot be null.");
        IUser user = null;

        try {

            SecurityService securityService = session.getSecurityService();
            ActorId actorId = Helper.convert(ActorId.class, userId);
            User opUser = securityService.getUser(actorId);
            user = new UserImpl(opUser, this);
            return user;

        } catch (OpenpagesSessionException se) {
            throw new OpenPagesException(Messages.getMessage(Messages.OP_API_ERR_REQUEST_FAILED, new Object[]{"getUser"}), se);

        } catch (OpenpagesServiceException ose) {
            throw new OpenPagesException(Messages.getMessage(Messages.OP_API_ERR_REQUEST_FAILED, new Object[]{"getUser"}), ose);

        } catch (ActorNotFoundException anfe) {
            throw new ObjectNotFoundException(anfe);
        }

    }

    /**
     * {@inheritDoc}
     *
     */
    @Override
    public IUser getUser(String userName) {

        // A lookup by login name. getCurrentUser relies on this method, so its not-found mapping
        // applies there too.
        Check.checkNotNull(userName, "UserName cannot be null.");
        IUser user = null;

        try {

            SecurityService securityService = session.getSecurityService();
            User opUser                     = securityService.getUser(userName);
            user                            = new UserImpl(opUser, this);

            return user;

        } catch (OpenpagesSessionException se) {
            throw new OpenPagesException(Messages.getMessage(Messages.OP_API_ERR_REQUEST_FAILED, new Object[]{"getUser"}), se);

        } catch (OpenpagesServiceException ose) {
            throw new OpenPagesException(Messages.getMessage(Messages.OP_API_ERR_REQUEST_FAILED, new Object[]{"getUser"}), ose);

        } catch (ActorNotFoundException anfe) {
            throw new ObjectNotFoundException(anfe);
        }
    }

    /**
     * {@inheritDoc}
     *
     */
    @Override
    public Iterator<IGroup> getTopLevelGroups() {

        // Wraps the SDK's top-level group list in GroupImpl objects, casting each raw element to
        // Group. The returned iterator runs over a copy built here.
        List<IGroup> topLevelGroups = new ArrayList<IGroup>();
        try {
            SecurityService securityService = session.getSecurityService();        
            List opGroups = securityService.getTopLevelGroups();

            Iterator groupIt = opGroups.iterator();
            while (groupIt.hasNext()) {

                Group opGroup = (Group)groupIt.next();
                GroupImpl groupImpl = new GroupImpl(opGroup, this);
                topLevelGroups.add(groupImpl);
            }

        } catch (OpenpagesSessionException se) {
            throw new OpenPagesException(Messages.getMessage(Messages.OP_API_ERR_REQUEST_FAILED, new Object[]{"getTopLevelGroups"}), se);
        } catch (OpenpagesServiceException ose ) {
            throw new OpenPagesException(Messages.getMessage(Messages.OP_API_ERR_REQUEST_FAILED, new Object[]{"getTopLevelGroups"}), ose);
        }
        return topLevelGroups.iterator();
    }


    /**
     * Gives every listed role template to one user on every listed folder, in a single SDK
     * assignRoles call. For example, 2 templates and 3 folders send lists of sizes 2, 1 and 3.
     */
    @Override
    public void assignRoles(IUser user, List<IRoleTemplate> roleTemplates, List<IFolder> folders) {

        // Null or empty lists are rejected before any conversion, each with its own
        // OpenPagesException message.
        if (null == user) {
            throw new OpenPagesException("Cannot assign roles to user. A Valid user must be specified.");
        }

        if (roleTemplates == null || roleTemplates.isEmpty()) {
            throw new OpenPagesException("Cannot assign roles to user. A valid role templates must be specified.");
        }

        if (folders == null || folders.isEmpty()) {
            throw new OpenPagesException("Cannot assign roles to user. A valid set of folders must be specified.");
        }

        // The SDK User is taken out of the UserImpl wrapper. Its actor id is the only thing sent
        // for the user.
        User opUser = null;
        if (user instanceof UserImpl) {
            UserImpl userImpl = (UserImpl) user;
            opUser = userImpl.getUser();
        }

        // Each template's API id is converted to a RoleTemplateId. These conversions and the
        // folder conversions below run outside the try, so anything Helper.convert throws passes
        // through unmapped.
        List<RoleTemplateId> opRoleTemplates = new ArrayList<RoleTemplateId>();
        Iterator<IRoleTemplate> roleTemplateIt = roleTemplates.iterator();
        while (roleTemplateIt.hasNext()) {
            IRoleTemplate roleTemplate = roleTemplateIt.next();
            Id id = roleTemplate.getId();
            RoleTemplateId roleTemplateId = Helper.convert(RoleTemplateId.class, id);
            opRoleTemplates.add(roleTemplateId);
        }

        // The raw list holds the folders' ResourceIds, in the order the caller gave them.
        List opFolders = new ArrayList();
        Iterator<IFolder> folderIt = folders.iterator();
        while (folderIt.hasNext()) {
            IFolder folder = folderIt.next();
            Id id = folder.getId();
            ResourceId resourceId = Helper.convert(ResourceId.class, id);
            opFolders.add(resourceId);
        }

        // The actor list always holds exactly one entry, the user's actor id. The SDK call pairs
        // it with the template and folder lists.
        try {

            List<ActorId> actors = new ArrayList<ActorId>();
            actors.add(opUser.getActorId());

            SecurityService securityService = session.getSecurityService();
            securityService.assignRoles(opRoleTemplates, actors, opFolders);

        } catch (OpenpagesSessionException se) {
            throw new OpenPagesException(Messages.getMessage(Messages.OP_API_ERR_REQUEST_FAILED, new Object[]{"assignRoles"}), se);

        } catch (OpenpagesServiceException ose) {
            if (ose.getCode() == -5500) {                
                throw new AccessDeniedException(Messages.getMessage(Messages.OP_API_ERR_ACCESS_DENIED, new Object[]{"assignRoles"}), ose);
            } else {
                throw new OpenPagesException(Messages.getMessage(Messages.OP_API_ERR_REQUEST_FAILED, new Object[]{"assignRoles"}), ose);
            }            

        } catch (RoleAssignmentFailedException rae) {
            throw new RoleException(rae);
        }
    }




    /**
     * Same steps as the user overload. The actor id comes from the SDK Group inside a GroupImpl,
     * and the same error mapping applies.
     */
    @Override
    public void assignRoles(IGroup group, List<IRoleTemplate> roleTemplates, List<IFolder> folders) {

        if (null == group) {
            throw new OpenPagesException("Cannot assign roles to user. A Valid user must be specified.");
        }

        if (roleTemplates == null || roleTemplates.isEmpty()) {
            throw new OpenPagesException("Cannot assign roles to user. A valid role templates must be specified.");
        }

        if (folders == null || folders.isEmpty()) {
            throw new OpenPagesException("Cannot assign roles to user. A valid set of folders must be specified.");
        }

        Group opGroup = null;
        if (group instanceof GroupImpl) {
            GroupImpl groupImpl = (GroupImpl) group;
            opGroup = groupImpl.getGroup();
        }

        List<RoleTemplateId> opRoleTemplates = new ArrayList<RoleTemplateId>();
        Iterator<IRoleTemplate> roleTemplateIt = roleTemplates.iterator();
        while (roleTemplateIt.hasNext()) {
            IRoleTemplate roleTemplate = roleTemplateIt.next();
            Id id = roleTemplate.getId();
            RoleTemplateId roleTemplateId = Helper.convert(RoleTemplateId.class, id);
            opRoleTemplates.add(roleTemplateId);
        }

        List opFolders = new ArrayList();
        Iterator<IFolder> folderIt = folders.iterator();
        while (folderIt.hasNext()) {
            IFolder folder = folderIt.next();
            Id id = folder.getId();
            ResourceId resourceId = Helper.convert(ResourceId.class, id);
            opFolders.add(resourceId);
        }

        try {
            List<ActorId> actors = new ArrayList<ActorId>();
            // The single actor sent to assignRoles is the group's actor id.
            actors.add(opGroup.getActorId());

            SecurityService securityService = session.getSecurityService();
            securityService.assignRoles(opRoleTemplates, actors, opFolders);

        } catch (OpenpagesSessionException se) {
            throw new OpenPagesException(Messages.getMessage(Messages.OP_API_ERR_REQUEST_FAILED, new Object[]{"assignRoles"}), se);
        } catch (OpenpagesServiceException ose) {
            if (ose.getCode() == -5500){
                throw new AccessDeniedException(Messages.getMessage(Messages.OP_API_ERR_ACCESS_DENIED, new Object[]{"assignRoles"}), ose);
            } else {
            	throw new OpenPagesException(Messages.getMessage(Messages.OP_API_ERR_REQUEST_FAILED, new Object[]{"assignRoles"}), ose);
            }                     
        } catch (RoleAssignmentFailedException rae) {
            throw new RoleException(rae);

        }
    }

    /**
     * {@inheritDoc}
     *
     */
    @Override
    public Iterator<IRoleTemplate> getRoleTemplates(boolean includesLockedTemplates, boolean includesDisabledTemplates) {
        // Both caller flags go into the SDK options. ACLs and application permissions are always
        // requested on top of them, and that same options object goes to each RoleTemplateImpl so
        // the wrapper knows which parts were loaded.
        List<IRoleTemplate> roleTemplates = new ArrayList<IRoleTemplate>();

        try {

            SecurityService securityService = session.getSecurityService();

            RoleTemplateOptions roleTemplateOptions = new RoleTemplateOptions();
            roleTemplateOptions.setIsIncludeLockedTemplate(includesLockedTemplates);
            roleTemplateOptions.setIsIncludeDisabledTemplate(includesDisabledTemplates);
            roleTemplateOptions.setIsIncludeAcls(true);
            roleTemplateOptions.setIncludeAppPermissions(true);
            // The SDK returns the whole filtered list at once. It is wrapped here and returned as
            // an iterator over the copy.
            List<RoleTemplate> opRoleTemplates = securityService.getRoleTemplates(roleTemplateOptions);

            Iterator<RoleTemplate> roleTemplateIt = opRoleTemplates.iterator();
            while (roleTemplateIt.hasNext()) {
                RoleTemplate opRoleTemplate = roleTemplateIt.next();
                RoleTemplateImpl roleTemplate = new RoleTemplateImpl(opRoleTemplate, this, roleTemplateOptions);
                roleTemplates.add(roleTemplate);
            }

        } catch (OpenpagesSessionException se) {
            throw new OpenPagesException(Messages.getMessage(Messages.OP_API_ERR_REQUEST_FAILED, new Object[]{"getRoleTemplates"}), se);
        } catch (OpenpagesServiceException ose) {
            throw new OpenPagesException(Messages.getMessage(Messages.OP_API_ERR_REQUEST_FAILED, new Object[]{"getRoleTemplates"}),ose);
        }
        return roleTemplates.iterator();
    }

    /**
     * {@inheritDoc}
     *
     */    
    @Override
    public IRoleTemplate getRoleTemplate(Id id) {
        // Uses getRoleTemplateOptions, which includes locked and disabled templates, so a lookup
        // by id is not narrowed by those states. An unknown id is rethrown as
        // ObjectNotFoundException.
        Check.checkNotNull(id, "RoleTemplate Id cannot be null.");
        IRoleTemplate roleTemplateImp = null;
        try {
            SecurityService securityService = session.getSecurityService();        
            RoleTemplateId roleTemplateId = Helper.convert(RoleTemplateId.class, id);           
            RoleTemplateOptions roleTemplateOptions = getRoleTemplateOptions();

            RoleTemplate opRoleTemplate = securityService.getRoleTemplate(roleTemplateId, roleTemplateOptions);

            roleTemplateImp = new RoleTemplateImpl(opRoleTemplate, this, roleTemplateOptions);

            return roleTemplateImp;

        } catch (OpenpagesSessionException se) {
            throw new OpenPagesException(Messages.getMessage(Messages.OP_API_ERR_REQUEST_FAILED, new Object[]{"getRoleTemplate"}), se);

        } catch (OpenpagesServiceException ose) {
            throw new OpenPagesException(Messages.getMessage(Messages.OP_API_ERR_REQUEST_FAILED, new Object[]{"getRoleTemplate"}), ose);

        } catch (RoleTemplateNotFoundException rnfe) {
            throw new ObjectNotFoundException(rnfe);
        }
    }

    /**
     * {@inheritDoc}
     *
     */
    @Override
    public IRoleTemplate getRoleTemplate(String name) {		
        // The by-name version, with the same all-inclusive options and the same not-found mapping.
        Check.checkNotNull(name, "RoleTemplate name cannot be null.");
        IRoleTemplate roleTemplateImp = null;

        try {
            SecurityService securityService = session.getSecurityService();
            RoleTemplateOptions roleTemplateOptions = getRoleTemplateOptions();

            RoleTemplate opRoleTemplate = securityService.getRoleTemplate(name, roleTemplateOptions);

            roleTemplateImp = new RoleTemplateImpl(opRoleTemplate, this, roleTemplateOptions);

            return roleTemplateImp;

        } catch (OpenpagesSessionException se) {
            throw new OpenPagesException(Messages.getMessage(Messages.OP_API_ERR_REQUEST_FAILED, new Object[]{"getRoleTemplate"}), se);

        } catch (OpenpagesServiceException ose) {
            throw new OpenPagesException(Messages.getMessage(Messages.OP_API_ERR_REQUEST_FAILED, new Object[]{"getRoleTemplate"}), ose);

        } catch (RoleTemplateNotFoundException rtnfe) {
            throw new ObjectNotFoundException(rtnfe);
        }
    }

    /**
     * {@inheritDoc}
     *
     */
    @Override
    public IPasswordPolicy getCurrentPasswordPolicy() {
        // The SDK policy is wrapped without this service, unlike the other wrappers in this class.
        IPasswordPolicy passwordPolicy = null;

        try {
            SecurityService securityService = session.getSecurityService();
            PasswordPolicy opPasswordPolicy = securityService.getPasswordPolicy();
            passwordPolicy = new PasswordPolicyImpl(opPasswordPolicy);

            return passwordPolicy;

        } catch (OpenpagesSessionException se) {
            throw new OpenPagesException(Messages.getMessage(Messages.OP_API_ERR_REQUEST_FAILED, new Object[]{"getCurrentPasswordPolicy"}), se);
        } catch (OpenpagesServiceException ose) {
            throw new OpenPagesException(Messages.getMessage(Messages.OP_API_ERR_REQUEST_FAILED, new Object[]{"getCurrentPasswordPolicy"}), ose);
        }
    }

    /**
     * {@inheritDoc}
     *
     */
    @Override
    public Iterator<IGroup> getAccessibleGroups ( ) {
        // Asks the SDK for every accessible group with the fixed argument false, and wraps each
        // raw element in a GroupImpl. The returned iterator runs over the copy built here.
        List<IGroup> accessibleGroups = new ArrayList<IGroup>();
        try {
            SecurityService securityService = session.getSecurityService();        
            List opGroups = securityService.getAllAccessibleGroups(false);

            Iterator groupIt = opGroups.iterator();
            while (groupIt.hasNext()) {
                Group opGroup = (Group)groupIt.next();
                GroupImpl groupImpl = new GroupImpl(opGroup, this);
                accessibleGroups.add(groupImpl);
            }

        } catch (OpenpagesSessionException se) {
            throw new OpenPagesException(Messages.getMessage(Messages.OP_API_ERR_REQUEST_FAILED, new Object[]{"getAccessibleGroups"}), se);

        } catch (OpenpagesServiceException ose) {
            throw new OpenPagesException(Messages.getMessage(Messages.OP_API_ERR_REQUEST_FAILED, new Object[]{"getAccessibleGroups"}), ose);
        }

        return accessibleGroups.iterator();

    }

    /**
     * {@inheritDoc}
     *
     */
    @Override
    public IApplicationPermission getApplicationPermission(Id id) {
        // Converts the API id to an ApplicationPermissionId and wraps the SDK permission. Only
        // session and service failures are mapped here, so no not-found case is handled.
        Check.checkNotNull(id, "Id cannot be null.");

        try {
            ApplicationPermissionId applicationPermissionId=Helper.convert(ApplicationPermissionId.class, id);
            ApplicationPermission applicationPermission=session.getSecurityService().getApplicationPermission(applicationPermissionId);
            return new ApplicationPermissionImpl(applicationPermission, this);

        } catch (OpenpagesSessionException se) {
            throw new OpenPagesException(Messages.getMessage(Messages.OP_API_ERR_REQUEST_FAILED, new Object[]{"getApplicationPermission"}), se);

        } catch (OpenpagesServiceException ose) {
            throw new OpenPagesException(Messages.getMessage(Messages.OP_API_ERR_REQUEST_FAILED, new Object[]{"getApplicationPermission"}), ose);

        } 
    }

    /**
     * {@inheritDoc}
     *
     */
    @Override
    public IApplicationPermission getApplicationPermission(String permissionFullName) {

        // Looks the permission up by its full name and wraps it, with the same error mapping as
        // the id overload.
        Check.checkNotNull(permissionFullName, "permissionFullName cannot be null.");

        try { 
            ApplicationPermission applicationPermission=session.getSecurityService().getApplicationPermission(permissionFullName);
            return new ApplicationPermissionImpl(applicationPermission, this);

        } catch (OpenpagesSessionException se) {
            throw new OpenPagesException(Messages.getMessage(Messages.OP_API_ERR_REQUEST_FAILED, new Object[]{"getApplicationPermission"}), se);

        } catch (OpenpagesServiceException ose) {
            throw new OpenPagesException(Messages.getMessage(Messages.OP_API_ERR_REQUEST_FAILED, new Object[]{"getApplicationPermission"}), ose);

        } 
    }

    /**
     * {@inheritDoc}
     *
     */
    @Override
    public boolean hasPermission(IApplicationPermission applicationRight) {
        // Only the permission's full name is passed to the SDK, so the check works for any
        // IApplicationPermission whose getFullName matches a known permission.
        Check.checkNotNull(applicationRight, "applicationRight cannot be null.");

        try {
            SecurityService securityService = session.getSecurityService();        
            return securityService.hasPermission(applicationRight.getFullName());

        } catch (OpenpagesSessionException se) {
            throw new OpenPagesException(Messages.getMessage(Messages.OP_API_ERR_REQUEST_FAILED, new Object[]{"hasPermission"}), se);
        } catch (OpenpagesServiceException ose) {
            throw new OpenPagesException(Messages.getMessage(Messages.OP_API_ERR_REQUEST_FAILED, new Object[]{"hasPermission"}), ose);
        } 

    }    

    /**
     * Package-private access to the inherited session for code in this package.
     */
    OpenpagesSession getOPSession() {
        return session;
    }

    /**
     * Assign the specified role to the specified group on the given folder.
     * 
     * @param group The group to which the role should be assigned.
     * @param roleTemplate The role to assign.
     * @param folder The folder on which the role is assigned to the group. This
     *               cannot be null.
     * 
     * @throws AccessDeniedException When the caller is not a security administrator.
     * @throws RoleException When one or more role assignments was not successfully 
     * made.
     */	
    @Override
    public void assignRole(IGroup group, IRoleTemplate roleTemplate, IFolder folder) {

        // The single-role version for a group. It builds one-element template, folder and actor
        // lists and makes the same SDK assignRoles call as assignRoles.
        if (null == group) {
            throw new OpenPagesException("Cannot assign role to null user. A Valid user must be specified.");
        }

        if (null == roleTemplate) {
            throw new OpenPagesException("Cannot assign role to user. A valid role template must be specified.");
        }

        if (null == folder) {
            throw new OpenPagesException("Cannot assign role to user. A valid folder must be specified.");
        }

        // The SDK Group is taken out of the GroupImpl wrapper. Only its actor id is used below.
        Group opGroup = null;
        if (group instanceof GroupImpl) {
            GroupImpl groupImpl = (GroupImpl) group;
            opGroup = groupImpl.getGroup();
        }

        // The template id is read from the SDK RoleTemplate inside a RoleTemplateImpl, not by
        // converting the template's API id as assignRoles does.
        RoleTemplate opRoleTemplate = null;
        if (roleTemplate instanceof RoleTemplateImpl) {
            RoleTemplateImpl roleTemplateImpl = (RoleTemplateImpl) roleTemplate;
            opRoleTemplate = roleTemplateImpl.getOpRoleTemplate();
        }		

        List<RoleTemplateId> opRoleTemplates = new ArrayList<RoleTemplateId>();
        opRoleTemplates.add(opRoleTemplate.getRoleTemplateId());
        
        List<ResourceId> opFolders = new ArrayList<ResourceId>();
        Id id = folder.getId();
        ResourceId resourceId = Helper.convert(ResourceId.class, id);
        opFolders.add(resourceId);
            
        // All three lists are built before the try, so only the SDK call and the session lookup
        // are covered by the exception mapping.
        List<ActorId> actors = new ArrayList<ActorId>();
        actors.add(opGroup.getActorId());

        try {
            SecurityService securityService = session.getSecurityService();
            securityService.assignRoles(opRoleTemplates, actors, opFolders);
        }
        catch (OpenpagesSessionException se) {
            throw new OpenPagesException(Messages.getMessage(Messages.OP_API_ERR_REQUEST_FAILED, new Object[]{"assignRole"}), se);
        } 
        catch (OpenpagesServiceException ose) {
            // A service error with code -5500 becomes AccessDeniedException, as the javadoc above
            // states for a caller who is not a security administrator. Other codes become
            // request-failed.
            if (ose.getCode() == -5500){
                throw new AccessDeniedException(Messages.getMessage(Messages.OP_API_ERR_ACCESS_DENIED, new Object[]{"assignRole"}),ose);
            } else {
                throw new OpenPagesException(Messages.getMessage(Messages.OP_API_ERR_REQUEST_FAILED, new Object[]{"assignRole"}), ose);
            }  

        } catch (RoleAssignmentFailedException rae) {
            throw new RoleException(rae);

        }

    }

    /**
     * Assign the specified role to the specified user on the given folder.
     * 
     * @param user The user to which the role should be assigned.
     * @param roleTemplate The role to assign.
     * @param folder The folder on which the role is assigned to the user.This
     *               cannot be null.                 
     * 
     * @throws AccessDeniedException When the caller is not a security administrator.
     * @throws RoleException When one or more role assignments was not successfully 
     * made.
     */        
    @Override
    public void assignRole(IUser user, IRoleTemplate roleTemplate, IFolder folder) {

        // The user version of the single-role assignment. The actor id comes from the SDK User
        // inside a UserImpl, and everything else matches the group version.
        if (null == user) {
            throw new OpenPagesException("Cannot assign role to null user. A Valid user must be specified.");
        }

        if (null == roleTemplate) {
            throw new OpenPagesException("Cannot assign role to user. A valid role template must be specified.");
        }

        if (null == folder) {
            throw new OpenPagesException("Cannot assign role to user. A valid folder must be specified.");
        }

        // As with the group version, the user's SDK object is read straight from the UserImpl
        // wrapper.
        User opUser = null;
        if (user instanceof UserImpl) {
            UserImpl userImpl = (UserImpl) user;
            opUser = userImpl.getUser();
        }

        RoleTemplate opRoleTemplate = null;
        if (roleTemplate instanceof RoleTemplateImpl) {
            RoleTemplateImpl roleTemplateImpl = (RoleTemplateImpl) roleTemplate;
            opRoleTemplate = roleTemplateImpl.getOpRoleTemplate();
        }		

        List<RoleTemplateId> opRoleTemplates = new ArrayList<RoleTemplateId>();
        opRoleTemplates.add(opRoleTemplate.getRoleTemplateId());
        
        List<ResourceId> opFolders = new ArrayList<ResourceId>();
        Id id = folder.getId();
        ResourceId resourceId = Helper.convert(ResourceId.class, id);
        opFolders.add(resourceId);
            
        List<ActorId> actors = new ArrayList<ActorId>();
        actors.add(opUser.getActorId());

        try {
            SecurityService securityService = session.getSecurityService();
            securityService.assignRoles(opRoleTemplates, actors, opFolders);
        }
        catch (OpenpagesSessionException se) {
            throw new OpenPagesException(Messages.getMessage(Messages.OP_API_ERR_REQUEST_FAILED, new Object[]{"assignRole"}), se);
        } 
        catch (OpenpagesServiceException ose) {
            if (ose.getCode() == -5500){
                throw new AccessDeniedException(Messages.getMessage(Messages.OP_API_ERR_ACCESS_DENIED, new Object[]{"assignRole"}),ose);
            } else {
                throw new OpenPagesException(Messages.getMessage(Messages.OP_API_ERR_REQUEST_FAILED, new Object[]{"assignRole"}), ose);
            }

        } catch (RoleAssignmentFailedException rae) {
            throw new RoleException(rae);

        }
    }

    /**
     * Package-private getters for the services set in the constructor. They return the cached
     * instances, so every caller in the package shares them.
     */
    IConfigurationService getConfigurationService() {
        return _configurationService;
    }
    
    IMetaDataService getMetadataService() {
        return _metadataService;
    }
    
    SecurityService getOpSecurityService() {
        return _opSecurityService;
    }
    
    IResourceService getResourceService() {
        return _resourceService;
    }
    
    I18NService getOpI18N() {
        return _opI18N;
    }
    
    /** {@inheritDoc} */
    @Override
    public Iterator<IRoleAssignment> getRoleAssignments() {
        // A fresh RoleAssignmentOptions with no filter set is sent to the cached SDK service, and
        // each returned assignment is wrapped. Compare getRoleAssignments with arguments, which
        // requires at least one filter.
        List<IRoleAssignment> roleAssignments = new ArrayList<IRoleAssignment>();
        RoleAssignmentOptions options = new RoleAssignmentOptions();

        try {
            List<RoleAssignment> assignments = _opSecurityService.getRoleAssignments(options);
            Iterator<RoleAssignment> assignmentIt = assignments.iterator();

            while (assignmentIt.hasNext()) {
                RoleAssignment opAssignment = assignmentIt.next();
                IRoleAssignment assignment = new RoleAssignmentImpl(opAssignment, this);
                roleAssignments.add(assignment);
            }

        } catch (OpenpagesSessionException se) {
            throw new OpenPagesException(Messages.getMessage(Messages.OP_API_ERR_REQUEST_FAILED, new Object[]{"getRoleAssignments"}), se);
        } catch (OpenpagesServiceException ose) {
            throw new OpenPagesException(Messages.getMessage(Messages.OP_API_ERR_REQUEST_FAILED, new Object[]{"getRoleAssignments"}), ose);
        }

        return roleAssignments.iterator();    
    }

    @Override
    public IRoleAssignment getRoleAssignment (Id id) {
        // Filters by a single assignment id and keeps only the first result. If the SDK returns
        // nothing, the method returns null rather than throwing ObjectNotFoundException.
        Check.checkNotNull(id, "RoleAssignment id cannot be null.");

        IRoleAssignment assignment = null;
        RoleAssignmentOptions options = new RoleAssignmentOptions();

        List<RoleAssignmentId> roleAssignmentIds = new ArrayList<RoleAssignmentId>();
        RoleAssignmentId roleAssignmentId = Helper.convert(RoleAssignmentId.class, id);
        roleAssignmentIds.add(roleAssignmentId);
        // The filter list always has exactly one id, so the options only ask for that assignment.
        options.setRoleAssignmentIds(roleAssignmentIds);

        try {
            List<RoleAssignment> assignments = _opSecurityService.getRoleAssignments(options);
            Iterator<RoleAssignment> assignmentIt = assignments.iterator();

            if (assignmentIt.hasNext()) {
                RoleAssignment opAssignment = assignmentIt.next();
                assignment = new RoleAssignmentImpl(opAssignment, this);
            }

        } catch (OpenpagesSessionException se) {
            throw new OpenPagesException(Messages.getMessage(Messages.OP_API_ERR_REQUEST_FAILED, new Object[]{"getRoleAssignments"}), se);
        } catch (OpenpagesServiceException ose) {
            throw new OpenPagesException(Messages.getMessage(Messages.OP_API_ERR_REQUEST_FAILED, new Object[]{"getRoleAssignments"}), ose);
        }

        return assignment;
    }

    /**
     * Looks the current user up by the session's user name through getUser(String), so an unknown
     * name surfaces as ObjectNotFoundException.
     */
    @Override
    public IUser getCurrentUser ( ) { 
        return getUser(session.getInfo().getUserName());
    }

    /**
     * A new options object is built on each call, so callers may change it freely. It includes
     * locked and disabled templates, ACLs and application permissions.
     */
    private RoleTemplateOptions getRoleTemplateOptions() {

        RoleTemplateOptions roleTemplateOptions = new RoleTemplateOptions();
        roleTemplateOptions.setIsIncludeLockedTemplate(true);
        roleTemplateOptions.setIsIncludeDisabledTemplate(true);
        roleTemplateOptions.setIsIncludeAcls(true);
        roleTemplateOptions.setIncludeAppPermissions(true);

        return roleTemplateOptions;
    }

    /**
     * {@inheritDoc}
     *
     */
    @Override
    public List<IApplicationPermission> getApplicationPermissions(){
       // Fetches the permission named "All" as the root and flattens its tree into one list. For
       // example, All with children A (which has child A1) and B gives [All, A, A1, B].
       List<IApplicationPermission> allPermissions = new ArrayList<IApplicationPermission>();

       try {
           // Only the root is fetched from the service. The children are read from each SDK
           // object's getSubPermissions during the walk.
           ApplicationPermission rootPermission = _opSecurityService.getApplicationPermission("All");
           loadPermissions(rootPermission, allPermissions);
          
       } catch (OpenpagesSessionException se) {
           throw new OpenPagesException(Messages.getMessage(Messages.OP_API_ERR_REQUEST_FAILED, new Object[]{"getApplicationPermission"}), se);

       } catch (OpenpagesServiceException ose) {
           throw new OpenPagesException(Messages.getMessage(Messages.OP_API_ERR_REQUEST_FAILED, new Object[]{"getApplicationPermission"}), ose);

       } 
	   
       return allPermissions;
    }

    /**
     * Walks the tree depth-first, adding each node before its children. A null node is skipped,
     * and a null child list is treated as a leaf. The recursion goes as deep as the tree.
     */
    private void loadPermissions(ApplicationPermission currentPermission, List<IApplicationPermission> allPermissions){
        if (currentPermission != null){
            IApplicationPermission appPermission = new ApplicationPermissionImpl(currentPermission, this);
            allPermissions.add(appPermission);  

            List<ApplicationPermission> subPermissions = currentPermission.getSubPermissions();
            if (subPermissions != null) {
                for (ApplicationPermission subPermission: subPermissions){
                    loadPermissions(subPermission, allPermissions);
                }
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    public Iterator<IRoleAssignment> getRoleAssignments(ISecurityPrincipal userOrGroup, IRoleTemplate roleTemplate, IFolder folder){
        // Each non-null argument adds one filter to the SDK options, so passing only a folder
        // returns the assignments on that folder.
        boolean ifAnyParameterProvided = false;

        List<IRoleAssignment> roleAssignments = new ArrayList<IRoleAssignment>();
        RoleAssignmentOptions options = new RoleAssignmentOptions();

        if (userOrGroup != null){
            ifAnyParameterProvided = true;
            ActorId actorId = Helper.convert(ActorId.class, userOrGroup.getId());
            options.addActorId(actorId);
        }

        if (roleTemplate != null){
            ifAnyParameterProvided = true;
            RoleTemplateId roleTemplateId = Helper.convert(RoleTemplateId.class, roleTemplate.getId());
            options.addRoleTemplateId(roleTemplateId);
        }

        if (folder != null){
            ifAnyParameterProvided = true;
            ResourceId folderId = Helper.convert(ResourceId.class, folder.getId());
            options.addFolderId(folderId);
        }

        // If all three arguments are null, the plain Java IllegalArgumentException is thrown
        // before any service call, not an OpenPagesException.
        if (!ifAnyParameterProvided) {
            throw new IllegalArgumentException("At least one argument to getRoleAssignment must be non-null");
        }

        try {
            // The combined filters go to the cached SDK service in one call. Each result is
            // wrapped in a RoleAssignmentImpl and returned as an iterator over the copy.
            List<RoleAssignment> assignments = _opSecurityService.getRoleAssignments(options);
            Iterator<RoleAssignment> assignmentIt = assignments.iterator();

            while (assignmentIt.hasNext()) {
                RoleAssignment opAssignment = assignmentIt.next();
                IRoleAssignment assignment = new RoleAssignmentImpl(opAssignment, this);
                roleAssignments.add(assignment);
            }

        } catch (OpenpagesSessionException se) {
            throw new OpenPagesException(Messages.getMessage(Messages.OP_API_ERR_REQUEST_FAILED, new Object[]{"getRoleAssignments"}), se);
        } catch (OpenpagesServiceException ose) {
            throw new OpenPagesException(Messages.getMessage(Messages.OP_API_ERR_REQUEST_FAILED, new Object[]{"getRoleAssignments"}), ose);
        }

        return roleAssignments.iterator();    
    }

    /**
     * Delegates the filtering to getActorAcls and wraps each ACL in an AdminPermissionImpl. A null
     * ACL list gives an empty result, and ActorAclNotFoundException becomes
     * ObjectNotFoundException.
     */
    @Override
    public List<IAdminPermission> getAdminPermissions(final List<Id> groupIds, final List<Id> administratorIds){
    	List<IAdminPermission> adminPermissions = new ArrayList<IAdminPermission>();
    	try{	
    		
    		List<ActorAcl> actorAcls = getActorAcls(groupIds, administratorIds);
    		if (actorAcls != null){
    			IAdminPermission permisison = null;
    			for (ActorAcl actorAcl: actorAcls){
    				permisison = new AdminPermissionImpl(actorAcl, this);
    				adminPermissions.add(permisison);
    			}
    		}
    		
    	} catch (ActorAclNotFoundException e) {
    		throw new ObjectNotFoundException(e);
    	} catch (OpenpagesSessionException se) {
            throw new OpenPagesException(Messages.getMessage(Messages.OP_API_ERR_REQUEST_FAILED, new Object[]{"getAdminPermissions"}), se);
        } catch (OpenpagesServiceException ose) {
            throw new OpenPagesException(Messages.getMessage(Messages.OP_API_ERR_REQUEST_FAILED, new Object[]{"getAdminPermissions"}), ose);
        }
        return adminPermissions;
    }
    
        
    @Override
    public boolean isUser(Id id){
    	// The id's string form is parsed as a long instead of going through Helper.convert. A
    	// non-numeric id throws NumberFormatException before the try, so that exception is not
    	// mapped.
    	boolean flag = false;
    	ActorId userId = new ActorId(Long.parseLong(id.toString()));
    	try{	    		
    		flag = _opSecurityService.isUser(userId);
    		return flag;
    		
    	}catch (OpenpagesSessionException se) {
            throw new OpenPagesException(Messages.getMessage(Messages.OP_API_ERR_REQUEST_FAILED, new Object[]{"getAdminPermissions"}), se);
        } catch (OpenpagesServiceException ose) {
            throw new OpenPagesException(Messages.getMessage(Messages.OP_API_ERR_REQUEST_FAILED, new Object[]{"getAdminPermissions"}), ose);
        }catch (ActorNotFoundException anfe) {
        	throw new ObjectNotFoundException(anfe);
        }   	
    }
    
    /**
     * Builds the ACL filter from two optional id lists. A null or empty list leaves its filter
     * unset. For example, empty groupIds with one administrator id sets only the grantee filter.
     * The checked SDK exceptions are declared, so callers map them.
     */
    List<ActorAcl> getActorAcls(final List<Id> groupIds, final List<Id> administratorIds)
            throws ActorAclNotFoundException, OpenpagesSessionException, OpenpagesServiceException{
        
        List<ActorAcl> actorAcls = new ArrayList<ActorAcl>();
        ActorAclOptions actorAclOptions = new ActorAclOptions();
        List<ActorId> grantees = convertIdsToActorIds(administratorIds);
        List<ActorId> securableActors = convertIdsToActorIds(groupIds);
        
        if (grantees != null){
            actorAclOptions.setGranteeActorIds(grantees);
        }
        if (securableActors != null){
            actorAclOptions.setSecurableActorIds(securableActors);
        }
        
        actorAcls = _opSecurityService.getActorAcls(actorAclOptions);
        
        return actorAcls;
    }
    
    /**
    *
    * @param ids List<Id>
    * @return List<ActorIds> or null if ids is null or empty 
    */
   private List<ActorId> convertIdsToActorIds (final List<Id> ids)
   {
       // Returns null, not an empty list, when ids is null or empty, so that getActorAcls can skip
       // setting that filter. Otherwise the result holds the converted ids in input order.
       List<ActorId> actors = null;
       if ((ids != null) && (!ids.isEmpty()))
       {
           actors = new ArrayList<ActorId>();
           ActorId actorId = null;
           for (Iterator<Id> i = ids.iterator(); i.hasNext();)
           {
               actorId = Helper.convert(ActorId.class, i.next());
               actors.add(actorId);
           }
           
       }
       return actors;
   }
        
   /**
    * Tries the id as a group first. Only an ObjectNotFoundException from getGroup leads to a user
    * lookup. If that also fails, its ObjectNotFoundException reaches the caller, and other
    * exceptions from getGroup are never retried.
    */
   ISecurityPrincipal getSecurityPrincipalImpl (final Id id)
   {
       ISecurityPrincipal principal = null;
       try
       {
           principal = getGroup (id);          
       } catch (ObjectNotFoundException anfe) {
    	   principal = getUser (id);           
       }
       
       return principal;
   }

    @Override
    public boolean isSuperAdministrator (final IUser user)
    {
    	// Asks the SDK whether the given user's actor id is a super user. Unlike
    	// isSecurityAdministrator, this checks the named user rather than the caller.
    	Check.checkNotNull (user, "A user must be specified.");
    	boolean isAdmin = false;
    	try
    	{
			SecurityService securityService = session.getSecurityService ();
			ActorId actorId = Helper.convert (ActorId.class, user.getId());
			isAdmin = securityService.isSuperUser (actorId);
    	} catch (OpenpagesSessionException se) {
            throw new OpenPagesException(Messages.getMessage(Messages.OP_API_ERR_REQUEST_FAILED, new Object[]{"isSuperAdministrator"}), se);
        } catch (OpenpagesServiceException ose) {
            throw new OpenPagesException(Messages.getMessage(Messages.OP_API_ERR_REQUEST_FAILED, new Object[]{"isSuperAdministrator"}), ose);
        }

    	 return isAdmin;
    }
    
    @Override
    public List<Id> getActorImpersonates (final Id actorId)
    {
    	// Returns the ids of the actors the given actor impersonates, converted back to API Ids
    	// with the one-argument Helper.convert. A null SDK list gives an empty result.
    	Check.checkNotNull (actorId, "An actor Id must be specified.");
        List<Id> impersonatesIds = new ArrayList<Id>();
    	try
    	{
    		List<ActorId> impersonates = _opSecurityService.getActorImpersonations (Helper.convert (ActorId.class, actorId));
    		if (impersonates != null)
    		{
    			for (ActorId impersonated : impersonates)
    			{
    				impersonatesIds.add(Helper.convert(impersonated));
    			}
    		}
    		
    	}  catch (OpenpagesSessionException se) {
            throw new OpenPagesException(Messages.getMessage(Messages.OP_API_ERR_REQUEST_FAILED, new Object[]{"getActorImpersonates"}), se);
        } catch (OpenpagesServiceException ose) {
            throw new OpenPagesException(Messages.getMessage(Messages.OP_API_ERR_REQUEST_FAILED, new Object[]{"getActorImpersonates"}), ose);
        }

    	return impersonatesIds;
    }

    @Override
    public void anonymizeUser (final Id userId, final String anonymizedText)
    {
    	// Only userId is checked, and the text goes to the SDK as given. An
    	// IllegalOperationException with code -8 is rethrown as AccessDeniedException, using that
    	// exception's own message as the message key and without a cause. Any other code gets the
    	// generic access-denied message with the cause kept. IllegalArgumentException becomes
    	// InvalidArgumentException with the same message.
    	Check.checkNotNull (userId, "An user Id must be specified.");
    	try
    	{
    		_opSecurityService.anonymizeUser (Helper.convert(ActorId.class, userId), anonymizedText);

    	} catch (IllegalOperationException ipe){
                if (ipe.getCode() == -8) 
                	throw new AccessDeniedException (Messages.getMessage(ipe.getMessage(), new Object[]{"anonymizeUser"}));
                else
                	throw new AccessDeniedException (Messages.getMessage(Messages.OP_API_ERR_ACCESS_DENIED, new Object[]{"anonymizeUser"}),ipe);
                
        } catch (IllegalArgumentException aie) {
        	throw new InvalidArgumentException (aie.getMessage(), aie);
    	} catch (OpenpagesSessionException se) {
            throw new OpenPagesException(Messages.getMessage(Messages.OP_API_ERR_REQUEST_FAILED, new Object[]{"anonymizeUser"}), se);
        } catch (OpenpagesServiceException ose) {
            throw new OpenPagesException(Messages.getMessage(Messages.OP_API_ERR_REQUEST_FAILED, new Object[]{"anonymizeUser"}), ose);
        }
    }
}
