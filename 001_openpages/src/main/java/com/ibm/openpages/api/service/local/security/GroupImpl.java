/*
 * Wraps an SDK group so API callers can read it, change it and manage its members, turning each
 * SDK exception into an API exception. Field setters work on a private clone that checkUpdate
 * makes on the first change, and they only reach the server when update runs; enable and disable
 * call update themselves. Membership and role calls go through the SDK security service, while
 * getAllMembers, getUserIds, getSubGroups and getParentGroups start from lists the wrapped group
 * already holds. Groups and members found along the way are wrapped in new GroupImpl,
 * GroupIterator or UserIterator objects that all share the same SecurityServiceImpl.
 */
package com.ibm.openpages.api.service.local.security;

import com.ibm.openpages.api.AccessDeniedException;
import com.ibm.openpages.api.ErrorCode;
import com.ibm.openpages.api.InvalidArgumentException;
import com.ibm.openpages.api.ObjectAlreadyExistsException;
import com.ibm.openpages.api.ObjectNotFoundException;
import com.ibm.openpages.api.OpenPagesException;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.security.IGroup;
import com.ibm.openpages.api.security.IRoleAssignment;
import com.ibm.openpages.api.security.IRoleTemplate;
import com.ibm.openpages.api.security.ISecurityPrincipal;
import com.ibm.openpages.api.security.IUser;
import com.ibm.openpages.api.service.local.Helper;
import com.ibm.openpages.api.service.local.Messages;
import com.openpages.sdk.OpenpagesServiceException;
import com.openpages.sdk.OpenpagesSessionException;
import com.openpages.sdk.i18n.I18NService;
import com.openpages.sdk.i18n.LocaleId;
import com.openpages.sdk.i18n.LocaleNotFoundException;
import com.openpages.sdk.i18n.OpenpagesLocale;
import com.openpages.sdk.security.Actor;
import com.openpages.sdk.security.ActorId;
import com.openpages.sdk.security.ActorNotFoundException;
import com.openpages.sdk.security.Group;
import com.openpages.sdk.security.InvalidMembershipException;
import com.openpages.sdk.security.MemberAlreadyExistException;
import com.openpages.sdk.security.SecurityService;
import com.openpages.sdk.security.role.RoleAssignment;
import com.openpages.sdk.security.role.RoleAssignmentOptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * This class represents a single group in OpenPages.
 */
public class GroupImpl extends SecurityPrincipalImpl implements IGroup {

	/**
	 * Starts as the group passed to the constructor; after the first change it is replaced by a
	 * clone owned by this wrapper.
	 */
	private Group opGroup = null;
	private SecurityService opSecurityService = null;
	private I18NService i18N = null;
	private SecurityServiceImpl securityService = null;
	/**
	 * True once opGroup has been replaced by its clone, which makes sure the clone is created at
	 * most once.
	 */
	private boolean canUpdate = false;
	private boolean isSystemGroup = false; 
	/**
	 * Error code raised when removing a member from the built-in group is refused.
	 */
	private static final long GROUP_OP_DENIED_ERROR = -5106L;

	/**
	 * Constructor.
	 */
	GroupImpl(Group opGroup,SecurityServiceImpl securityService) {
		super(opGroup, securityService);
		this.securityService = securityService;
		this.opGroup = opGroup;
		// The SDK security and i18n services are taken from the security service once, here, and
		// reused by every later call.
		this.opSecurityService = securityService.getOpSecurityService();
		this.i18N = securityService.getOpI18N();
		
		// This is an exact, case-sensitive match, so a group named "openpages" is not treated as
		// the system group.
		if(opGroup.getName().equals("OpenPages")){
			// the built-in administrators group
			this.isSystemGroup = true;
		}
	}
	
	@Override
	public String getName() {
		return opGroup.getName();
	}

	@Override
	public void setName(String newName) {
		// Cloning first leaves the group object handed to the constructor unchanged; the new name
		// stays local until update is called.
		checkUpdate();

		opGroup.setName(newName);
	}

	/**
	 * After any setter, enable or disable has run, this returns the clone, not the group first
	 * passed in.
	 */
	Group getGroup() {
		return opGroup;
	}

	@Override
	public void enable() {
		checkUpdate();
		
		// Unlike the plain setters, enable and disable save right away through update.
		opGroup.setIsEnabled(true);
		
		update();
	}

	@Override
	public void disable() {
		checkUpdate();

		opGroup.setIsEnabled(false);
		
		update();
	}

	@Override
	public boolean isEnabled() {
		return opGroup.getIsEnabled();
	}

	@Override
	public boolean isDeleted() {
		return opGroup.getIsDeleted();
	}

	@Override
	public boolean isHidden() {
		return opGroup.getIsHidden();
	}

	@Override
	public boolean isEditable() {
		return opGroup.getIsEditable();
	}

	@Override
	public Date getCreatedOn() {
		return opGroup.getCreatedOn();
	}

	@Override
	public Locale getLocale() {
		Locale locale = null;
		LocaleId opLocaleId = null;

		try {
			opLocaleId = opGroup.getLocaleId();

			// The group stores only a locale id. The SDK looks up the matching locale, and a
			// Locale is then built with that locale's code as its language.
			OpenpagesLocale opLocale = i18N.getLocale(opLocaleId);
			locale = new Locale(opLocale.getLocaleCode());
		} catch (LocaleNotFoundException e) {
			// A missing locale becomes ObjectNotFoundException naming the locale id, while session
			// and service failures become OpenPagesException.
			throw new ObjectNotFoundException(Messages.getMessage(
					Messages.OP_API_ERR_OBJECT_NOT_FOUND, new Object[]{opLocaleId}), e);
		} catch (OpenpagesSessionException e) {
			throw new OpenPagesException(Messages.getMessage(
					Messages.OP_API_ERR_REQUEST_FAILED, new Object[]{"getLocale"}), e);
		} catch (OpenpagesServiceException e) {
			throw new OpenPagesException(Messages.getMessage(
					Messages.OP_API_ERR_REQUEST_FAILED, new Object[]{"getLocale"}), e);
		}

		return locale;
	}

	@Override
	public Id getId() {
		return new Id(String.valueOf(opGroup.getActorId().getId()));
	}

	@Override
	public String getDescription() {
		return opGroup.getDescription();
	}

	@Override
	public void setDescription(String description) {
		// Like setName, this change stays on the local clone until update is called.
		checkUpdate();

		opGroup.setDescription(description);
	}

	@Override
	public String getEmailAddress() {
		return opGroup.getEmailAddress();
	}

	@Override
	public void setEmailAddress(String emailAddress) {
		checkUpdate();

		opGroup.setEmailAddress(emailAddress);
	}

	@Override
	public int getAdminLevel() {
		return opGroup.getAdminLevel();
	}

	@Override
	public void setAdminLevel(int adminLevel) {
		checkUpdate();

		opGroup.setAdminLevel(adminLevel);
	}

	@Override
	public void addMember(ISecurityPrincipal userOrGroup) {
		if (userOrGroup == null) {
			throw new OpenPagesException(
					"Cannot add null security principal to group.");
		}

		Id id = userOrGroup.getId();
		// Helper.convert turns the API Id into the SDK ActorId that the service methods need.
		ActorId securityPrincipalId = Helper.convert(ActorId.class, id);
		
		try {
			// Here the member id comes first and the group id second, the reverse of the order
			// isUserMemberOfGroup uses in hasMember.
			opSecurityService.addGroupMember(securityPrincipalId, opGroup.getActorId());
		} catch (OpenpagesSessionException e) {
			throw new OpenPagesException(Messages.getMessage(
					Messages.OP_API_ERR_REQUEST_FAILED, new Object[]{"addMember"}), e);
		} catch (OpenpagesServiceException e) {
			// -5500: access denied by the SDK
			if (e.getCode() == -5500) {
				throw new AccessDeniedException(Messages.getMessage(
						Messages.OP_API_ERR_ACCESS_DENIED, new Object[]{"addMember"}), e);
			} else {
				throw new OpenPagesException(Messages.getMessage(
						Messages.OP_API_ERR_REQUEST_FAILED, new Object[]{"addMember"}), e);
			}
		} catch (MemberAlreadyExistException e) {
			// Adding an existing member raises ObjectAlreadyExistsException with the member's
			// numeric id. InvalidMembershipException becomes InvalidArgumentException, and an
			// unknown actor becomes ObjectNotFoundException, also reporting the member's id.
			throw new ObjectAlreadyExistsException(Messages.getMessage(
					Messages.OP_API_ERR_OBJECT_ALREADY_EXISTS, new Object[]{Long.valueOf(securityPrincipalId.getId())}));
		} catch (InvalidMembershipException e) {
			throw new InvalidArgumentException(e);
		} catch (ActorNotFoundException e) {
			throw new ObjectNotFoundException(Messages.getMessage(
					Messages.OP_API_ERR_OBJECT_NOT_FOUND, new Object[]{Long.valueOf(securityPrincipalId.getId())}));
		}
	}

	@Override
	public boolean hasMember(ISecurityPrincipal userOrGroup) {
		boolean isMemberOfGroup = false;
		
		if (userOrGroup == null) {
			throw new OpenPagesException(
					"Cannot check membership of null security principal.");
		}
		
		Id id = userOrGroup.getId();
		ActorId userOrGroupId = Helper.convert(ActorId.class, id);

		try {
			// The group id comes first, then the member id, and both boolean flags are passed as
			// true.
			isMemberOfGroup = 
					opSecurityService.isUserMemberOfGroup(opGroup.getActorId(), userOrGroupId, true, true);
		} catch (OpenpagesSessionException e) {
			throw new OpenPagesException(Messages.getMessage(
					Messages.OP_API_ERR_REQUEST_FAILED, new Object[]{"hasMember"}), e);
		} catch (OpenpagesServiceException e) {
			throw new OpenPagesException(Messages.getMessage(
					Messages.OP_API_ERR_REQUEST_FAILED, new Object[]{"hasMember"}), e);
		}

		return isMemberOfGroup;
	}

	@Override
	public Iterator<ISecurityPrincipal> getAllMembers() {
		GroupIterator groupIterator = null;
		// No service call is made: the members come from the list the wrapped group already holds.
		// getMembers, by contrast, asks the service on each call.
		List<Actor> opGroupMembers = opGroup.getMembers();
		groupIterator = new GroupIterator(opGroupMembers, securityService);
		
		return groupIterator;
	}

	@Override
	public Iterator<ISecurityPrincipal> getMembers(
			boolean includesEntityGroups) {

		GroupIterator groupIterator = null;
		List<Actor> opGroupMembers;

		try {
			// Asks the service for the member list on every call, passing includesEntityGroups
			// through unchanged.
			opGroupMembers = opSecurityService.getGroupMemberList(
					opGroup.getActorId(), includesEntityGroups);
		} catch (OpenpagesSessionException e) {
			throw new OpenPagesException(Messages.getMessage(
					Messages.OP_API_ERR_REQUEST_FAILED, new Object[]{"getMembers"}), e);
		} catch (OpenpagesServiceException e) {
			throw new OpenPagesException(Messages.getMessage(
					Messages.OP_API_ERR_REQUEST_FAILED, new Object[]{"getMembers"}), e);
		} catch (ActorNotFoundException e) {
			throw new ObjectNotFoundException(Messages.getMessage(
					Messages.OP_API_ERR_OBJECT_NOT_FOUND, new Object[]{Long.valueOf(opGroup.getActorId()
							.getId())}));
		}
		groupIterator = new GroupIterator(opGroupMembers, securityService);
		
		return groupIterator;
	}

	@Override
	public void update() {
		try {
			// Sends opGroup, which is the local clone once any setter has run, so all pending
			// changes are saved in this one call.
			opSecurityService.updateGroup(opGroup);
		} catch (OpenpagesSessionException e) {
			throw new OpenPagesException(Messages.getMessage(
					Messages.OP_API_ERR_REQUEST_FAILED, new Object[]{"update"}), e);
		} catch (OpenpagesServiceException e) {	
			throw new OpenPagesException(Messages.getMessage(
					Messages.OP_API_ERR_REQUEST_FAILED, new Object[]{"update"}), e);
		} catch (ActorNotFoundException e) {	
			throw new ObjectNotFoundException(Messages.getMessage(
					Messages.OP_API_ERR_OBJECT_NOT_FOUND, new Object[]{Long.valueOf(opGroup.getActorId()
							.getId())}));
		}
	}

	@Override
	public void remove(ISecurityPrincipal userOrGroup) {
		if (userOrGroup == null) {
			throw new OpenPagesException(
					"Security principal cannot be null when deleting it from a group.");
		}

		Id id = userOrGroup.getId();
		// The refusal happens before any service call. The error carries code -5106, with the
		// group name, the current user's id and the action "remove member" as message arguments,
		// and no cause.
		if(isSystemGroup){
			// group is the built-in administrator group, security principals can not be removed from it
			ErrorCode ec = new ErrorCode(GROUP_OP_DENIED_ERROR);
			throw new AccessDeniedException(ec, Arrays.asList(new Object[]{opGroup.getName(), String.valueOf(this.securityService.getCurrentUser().getId()), "remove member"}), null);	
		}

		
		ActorId userOrGroupId = Helper.convert(ActorId.class, id);

		try {
			// The argument order matches addGroupMember: the member comes first and the group
			// second.
			opSecurityService.removeGroupMember(userOrGroupId, opGroup.getActorId());
		} catch (OpenpagesSessionException e) {
			throw new OpenPagesException(Messages.getMessage(
					Messages.OP_API_ERR_REQUEST_FAILED, new Object[]{"remove"}), e);
		} catch (OpenpagesServiceException e) {
			// -5500: access denied by the SDK
			if (e.getCode() == -5500) {
				throw new AccessDeniedException(Messages.getMessage(
						Messages.OP_API_ERR_ACCESS_DENIED, new Object[]{"remove"}), e);
			} else {
				throw new OpenPagesException(Messages.getMessage(
						Messages.OP_API_ERR_REQUEST_FAILED, new Object[]{"remove"}), e);
			}
		} catch (ActorNotFoundException e){
			// An unknown actor is reported here with this group's id, not with the member's id.
			throw new ObjectNotFoundException(Messages.getMessage(
					Messages.OP_API_ERR_OBJECT_NOT_FOUND, new Object[]{Long.valueOf(opGroup.getActorId().getId())}));
		}
	}

	@Override
	public List<Id> getUserIds() {
		List<Id> users = new ArrayList<Id>();
		// Reads only the wrapped group's direct member list. Actors of any type other than 1 are
		// skipped, so member groups are not expanded into their users.
		List<Actor> opGroupMembers = opGroup.getMembers();
		
		Iterator<Actor> actorIt = opGroupMembers.iterator();
		while (actorIt.hasNext()) {
			Actor opActor = actorIt.next();
			// actor type 1: user
			if (opActor.getType().intValue() == 1) {
				Id id = new Id(Long.toString(opActor.getActorId().getId()));
				users.add(id);
			}
		}

		return users;
	}

	@Override
	public Iterator<IGroup> getSubGroups() {
		// This local opGroup shadows the field, which is why the member list below is read through
		// this.opGroup.
		Group opGroup = null;
		IGroup group = null;
		List<IGroup> groups = new ArrayList<IGroup>();

		try {
			List<Actor> opGroupMembers = this.opGroup.getMembers();
			Iterator<Actor> actorIt = opGroupMembers.iterator();
			while (actorIt.hasNext()) {
				Actor opActor = actorIt.next();
				// actor type 2: group
				if (opActor.getType().intValue() == 2) {
					// Each member group is fetched again from the service by actor id, one call
					// per group member. Any failure ends the whole call with an exception, and no
					// partial list is returned.
					opGroup = opSecurityService.getGroup(opActor
							.getActorId());
					group = new GroupImpl(opGroup, securityService);

					groups.add(group);
				}
			}
		} catch (OpenpagesSessionException e) {
			throw new OpenPagesException(Messages.getMessage(
					Messages.OP_API_ERR_REQUEST_FAILED, new Object[]{"getSubGroups"}), e);
		} catch (OpenpagesServiceException e) {
			throw new OpenPagesException(Messages.getMessage(
					Messages.OP_API_ERR_REQUEST_FAILED, new Object[]{"getSubGroups"}), e);
		} catch (ActorNotFoundException e) {
			throw new ObjectNotFoundException(Messages.getMessage(
					Messages.OP_API_ERR_OBJECT_NOT_FOUND, new Object[]{this.opGroup
							.getActorId()}));
		}

		return groups.iterator();
	}

	@Override
	public List<Id> getRoleAssignmentIds() {
		List<Id> assignments = new ArrayList<Id>();

		try {
			// Filters the role assignment query by this group's actor id. getRoleAssignments below
			// builds the same query.
			RoleAssignmentOptions options = new RoleAssignmentOptions();
			options.addActorId(opGroup.getActorId());
			List<RoleAssignment> opAssignments = opSecurityService
					.getRoleAssignments(options);

			Iterator<RoleAssignment> roleAssignmentIt = opAssignments.iterator();
			while (roleAssignmentIt.hasNext()) {
				RoleAssignment roleAssignment = roleAssignmentIt.next();
				
				// Only the numeric assignment id is kept, stored as a string Id;
				// getRoleAssignments wraps the full assignments instead.
				assignments.add(new Id(String.valueOf(roleAssignment.getRoleAssignmentId().getId())));
			}
		} catch (OpenpagesSessionException e) {
			throw new OpenPagesException(
					Messages.getMessage(
							Messages.OP_API_ERR_REQUEST_FAILED,
							new Object[]{"getRoleAssignmentIds"}), e);
		} catch (OpenpagesServiceException e) {
			throw new OpenPagesException(
					Messages.getMessage(
							Messages.OP_API_ERR_REQUEST_FAILED,
							new Object[]{"getRoleAssignmentIds"}), e);
		}

		return assignments;
	}

	@Override
	public Iterator<IRoleAssignment> getRoleAssignments() {
		List<IRoleAssignment> assignments = new ArrayList<IRoleAssignment>();

		try {
			RoleAssignmentOptions options = new RoleAssignmentOptions();
			options.addActorId(opGroup.getActorId());
			List<RoleAssignment> opAssignments = opSecurityService
					.getRoleAssignments(options);

			Iterator<RoleAssignment> roleAssignmentIt = opAssignments.iterator();
			while (roleAssignmentIt.hasNext()) {
				RoleAssignment roleAssignment = roleAssignmentIt.next();
				RoleAssignmentImpl assignment = new RoleAssignmentImpl(
						roleAssignment, securityService);

				assignments.add(assignment);
			}
		} catch (OpenpagesSessionException e) {
			throw new OpenPagesException(
					Messages.getMessage(
							Messages.OP_API_ERR_REQUEST_FAILED,
							new Object[]{"getRoleAssignments"}), e);
		} catch (OpenpagesServiceException e) {
			throw new OpenPagesException(
					Messages.getMessage(
							Messages.OP_API_ERR_REQUEST_FAILED,
							new Object[]{"getRoleAssignments"}), e);
		}

		return assignments.iterator();
	}

	@Override
	public Iterator<IGroup> getParentGroups() {
		List<IGroup> groups = new ArrayList<IGroup>();

		// Parent groups come from the wrapped group's own list without a service call, and each
		// one is wrapped in a new GroupImpl.
		List<Group> opGroups = this.opGroup.getGroups();
		Iterator<Group> groupIt = opGroups.iterator();
		while (groupIt.hasNext()) {
			Group opGroup = groupIt.next();
			IGroup group = new GroupImpl(opGroup, securityService);

			groups.add(group);
		}
		
		return groups.iterator();
	}

	@Override
	public Iterator<IRoleTemplate> getRoleTemplates() {
		// Keyed by numeric template id, so a template reached through several assignments appears
		// only once. If two assignments both use template 7, the template object from the later
		// one is kept. The result follows the HashMap's iteration order, not the order of the
		// assignments.
		Map<Long, IRoleTemplate> roleTemplates = new HashMap<Long, IRoleTemplate>();
		
		Iterator<IRoleAssignment> roleAssignmentIt = getRoleAssignments();
		while (roleAssignmentIt.hasNext()) {
			IRoleAssignment roleAssignment = roleAssignmentIt.next();
			IRoleTemplate roleTemplate = roleAssignment.getRoleTemplate();
			// The template id must parse as a long; if it does not, Long.parseLong throws
			// NumberFormatException.
			roleTemplates.put(Long.parseLong(roleTemplate.getId().toString()), roleTemplate);
		}
		
		return roleTemplates.values().iterator();
	}

	private void checkUpdate() {
		// On the first call the group is cloned and canUpdate is set; later calls do nothing, so
		// every change collects on the same clone.
		if (!canUpdate) {
			opGroup = (Group) opGroup.clone();
			canUpdate = true;
		}
	}

	@Override
	public Iterator<IUser> getUsers() {
		List<Id> users = new ArrayList<Id>();
		// Built on getUserIds, so only members of type 1 are included, and UserIterator receives
		// only their ids.
		users = getUserIds();

		return new UserIterator(users, securityService);
	}
}
