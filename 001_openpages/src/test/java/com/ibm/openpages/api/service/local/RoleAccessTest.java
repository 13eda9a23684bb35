/*
 * Checks that an Issue Owner role, assigned on an entity's parent folder, lets a user reach the
 * issues filed below that entity and its sub-entities. The role must not reach other types, other
 * entities or changes to the entity itself, and it must add its application permissions. Other
 * tests move and copy issues and entities, with and without name clashes. They check where objects
 * are filed, who can read them, and how entity groups and role folders follow, and that a refused
 * call changes nothing. The administrator factory is set before all tests. The create helper files
 * objects under an optional primary parent, and issueOwner returns a service for a new user who
 * holds the role on one entity.
 */
package com.ibm.openpages.api.service.local;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.openpages.api.AccessDeniedException;
import com.ibm.openpages.api.ObjectNotFoundException;
import com.ibm.openpages.api.OpenPagesException;
import com.ibm.openpages.api.application.CopyConflictBehavior;
import com.ibm.openpages.api.application.CopyObjectOptions;
import com.ibm.openpages.api.application.MoveConflictBehavior;
import com.ibm.openpages.api.application.MoveObjectOptions;
import com.ibm.openpages.api.metadata.ITypeDefinition;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.resource.IGRCObject;
import com.ibm.openpages.api.resource.IResource;
import com.ibm.openpages.api.resource.IncludeAssociations;
import com.ibm.openpages.api.security.IApplicationPermission;
import com.ibm.openpages.api.security.IGroup;
import com.ibm.openpages.api.security.IRoleAssignment;
import com.ibm.openpages.api.security.IRoleTemplate;
import com.ibm.openpages.api.security.IUser;
import com.ibm.openpages.api.security.UserInfo;
import com.ibm.openpages.api.service.IApplicationService;
import com.ibm.openpages.api.service.IResourceService;
import com.ibm.openpages.api.service.ISecurityService;
import com.ibm.openpages.api.service.IServiceFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Access that follows the roles assigned to a user on an entity: the objects the role names under the entity (and its
 * sub-entities) and the application permissions of the role; nothing else.
 */
class RoleAccessTest {

	/**
	 * Set by the BeforeAll method and used by every test and helper.
	 */
	static IServiceFactory services;

	@BeforeAll
	static void administrator() {
		services = LocalServicesTest.signIn("OpenPagesAdministrator", "OpenPages.Admin1");
	}

	/**
	 * With a parent, the object gets it as its primary parent, which files it below that entity.
	 * Without one, the save alone places it. Returns the saved object.
	 */
	static IGRCObject create(String name, String type, IGRCObject parent) {
		IResourceService resources = services.createResourceService();
		IGRCObject object = resources.getResourceFactory().createGRCObject(name,
				services.createMetaDataService().getType(type));
		if (parent != null) {
			object.setPrimaryParent(parent);
		}
		return resources.saveResource(object);
	}

	@Test
	void aRoleOnAnEntityLetsTheUserReachTheIssuesBelowItOnly() {
		IGRCObject north = create("RAT-North", "SOXBusEntity", null);
		IGRCObject northEast = create("RAT-North-East", "SOXBusEntity", north);
		IGRCObject south = create("RAT-South", "SOXBusEntity", null);
		Id northIssue = create("RAT-N-Issue", "SOXIssue", north).getId();
		Id northEastIssue = create("RAT-NE-Issue", "SOXIssue", northEast).getId();
		Id southIssue = create("RAT-S-Issue", "SOXIssue", south).getId();
		Id northProcess = create("RAT-N-Process", "SOXProcess", north).getId();

		IResourceService asUser = LocalServicesTest.signIn("jsmith", "J.Smith.2024").createResourceService();
		// Before any role is assigned, the second user is refused.
		assertThrows(AccessDeniedException.class, () -> asUser.getGRCObject(northIssue));

		ISecurityService security = services.createSecurityService();
		IUser jsmith = security.getUser("jsmith");
		IRoleTemplate issueOwner = security.getRoleTemplate("Issue Owner");
		// The role's scope is the entity's parent folder, not the entity object; the revoke below
		// looks up the same folder.
		security.assignRole(jsmith, issueOwner, north.getParentFolder());

		IGRCObject read = asUser.getGRCObject(northIssue);
		assertEquals("RAT-N-Issue", read.getName());
		read.setDescription("changed by its owner");
		asUser.saveResource(read);
		// Read back through an administrator service, so the change is seen as stored and not only
		// in the user's copy.
		assertEquals("changed by its owner", services.createResourceService().getGRCObject(northIssue).getDescription());
		// Reach extends to issues under the sub-entity.
		assertEquals("RAT-NE-Issue", asUser.getGRCObject(northEastIssue).getName());
		assertThrows(AccessDeniedException.class, () -> asUser.getGRCObject(southIssue));
		// A process under the same entity stays refused, so the role covers only the types it
		// names.
		assertThrows(AccessDeniedException.class, () -> asUser.getGRCObject(northProcess));
		IGRCObject entity = asUser.getGRCObject(north.getId());
		entity.setDescription("changed by an issue owner");
		// The user can read the entity itself but cannot save a change to it.
		assertThrows(AccessDeniedException.class, () -> asUser.saveResource(entity));

		ITypeDefinition issueType = services.createMetaDataService().getType("SOXIssue");
		assertTrue(asUser.canCreate(issueType, read.getParentFolder().getId(), north.getId()));
		IGRCObject filed = asUser.getResourceFactory().createGRCObject("RAT-NE-Filed", issueType);
		filed.setPrimaryParent(northEast.getId());
		// An issue filed by the user under the sub-entity is saved, and its primary parent is
		// kept.
		assertEquals(northEast.getId(), asUser.saveResource(filed).getPrimaryParent());
		IGRCObject refused = asUser.getResourceFactory().createGRCObject("RAT-S-Filed", issueType);
		refused.setPrimaryParent(south.getId());
		// Filing under an entity outside the role's scope is refused.
		assertThrows(OpenPagesException.class, () -> asUser.saveResource(refused));

		// Revokes every assignment that matches this user, role and folder, so an assignment made
		// twice would be removed too.
		Iterator<IRoleAssignment> assignments = security.getRoleAssignments(jsmith, issueOwner, north.getParentFolder());
		while (assignments.hasNext()) {
			assignments.next().revoke();
		}
		// Once revoked, access is denied again on the next read.
		assertThrows(AccessDeniedException.class, () -> asUser.getGRCObject(northIssue));
	}

	@Test
	void aCopiedOrMovedIssueIsFiledBelowItsNewEntity() {
		IGRCObject from = create("RAT-From", "SOXBusEntity", null);
		IGRCObject to = create("RAT-To", "SOXBusEntity", null);
		IGRCObject copied = create("RAT-Copied", "SOXIssue", from);
		Id task = create("RAT-Task", "SOXTask", copied).getId();
		Id moved = create("RAT-Moved", "SOXIssue", from).getId();
		// Each new user holds the role on one entity only, so reading an object as each user shows
		// which entity it is filed under.
		IResourceService fromOwner = issueOwner("rat.from", from);
		IResourceService toOwner = issueOwner("rat.to", to);

		CopyObjectOptions options = new CopyObjectOptions();
		options.setIncludeChildren(true);
		// Children are taken along, with the task type named as a child type to copy.
		options.addChildrenType(services.createMetaDataService().getType("SOXTask"));
		// copyToParent returns the copies in a list; get(0) is the copy of the single issue.
		IGRCObject copy = services.createApplicationService().copyToParent(to.getId(), List.of(copied.getId()), options).get(0);
		services.createApplicationService().moveGRCObject(to.getId(), List.of(moved), new MoveObjectOptions());

		// The copied task is found as the first child of the copy, read by path with child
		// associations.
		Id taskCopy = toOwner.getGRCObject(copy.getPath(), IncludeAssociations.CHILD).getChildren().get(0).getId();
		// The issue's copy, the task's copy and the moved issue all belong to the destination's
		// owner and no longer to the source's owner.
		for (Id id : List.of(copy.getId(), taskCopy, moved)) {
			assertEquals(id, toOwner.getGRCObject(id).getId());
			assertThrows(AccessDeniedException.class, () -> fromOwner.getGRCObject(id));
		}
		// The original task stays below the source entity.
		assertEquals("RAT-Task", fromOwner.getGRCObject(task).getName());
	}

	@Test
	void aMoveDoesWhatItsOptionsAsk() {
		IGRCObject from = create("RAT-M-From", "SOXBusEntity", null);
		IGRCObject to = create("RAT-M-To", "SOXBusEntity", null);
		IGRCObject risk = create("RAT-M-Risk", "SOXRisk", from);
		Id riskIssue = create("RAT-M-Risk-Issue", "SOXIssue", risk).getId();
		Id control = create("RAT-M-Control", "SOXControl", risk).getId();
		Id moved = create("RAT-M-Issue", "SOXIssue", from).getId();
		Id there = create("RAT-M-Issue", "SOXIssue", to).getId();
		IApplicationService application = services.createApplicationService();
		IResourceService resources = services.createResourceService();

		MoveObjectOptions options = new MoveObjectOptions();
		// Only issues are named as a child type to take along, so the risk's control is left
		// behind.
		options.addChildrenType(services.createMetaDataService().getType("SOXIssue"));
		application.moveGRCObject(to.getId(), List.of(risk.getId()), options);
		// The path shows which entity folder each child now sits under.
		assertTrue(resources.getGRCObject(riskIssue).getPath().contains("/RAT-M-To/"));
		assertTrue(resources.getGRCObject(control).getPath().contains("/RAT-M-From/"));

		// Default options refuse a move when an issue of the same name already sits under the
		// destination.
		OpenPagesException refused = assertThrows(OpenPagesException.class,
				() -> application.moveGRCObject(to.getId(), List.of(moved), new MoveObjectOptions()));
		assertEquals("Object with name 'RAT-M-Issue' already exists under destination.", refused.getMessage());
		// USEEXISTING does not refuse the move, but the issue stays under its old parent and the
		// existing one is kept.
		options.setConflictBehavior(MoveConflictBehavior.USEEXISTING);
		application.moveGRCObject(to.getId(), List.of(moved), options);
		assertEquals(from.getId(), resources.getGRCObject(moved).getPrimaryParent());
		assertEquals(there, resources.getGRCObject(there).getId());
		// OVERWRITE moves the issue and removes the existing one, so reading that one by id fails
		// with ObjectNotFoundException.
		options.setConflictBehavior(MoveConflictBehavior.OVERWRITE);
		application.moveGRCObject(to.getId(), List.of(moved), options);
		assertEquals(to.getId(), resources.getGRCObject(moved).getPrimaryParent());
		assertThrows(ObjectNotFoundException.class, () -> resources.getGRCObject(there));
	}

	@Test
	void aRefusedMoveChangesNothing() {
		IGRCObject a = create("RAT-R-A", "SOXBusEntity", null);
		IGRCObject d = create("RAT-R-D", "SOXBusEntity", null);
		IGRCObject door = create("Squeaky door", "SOXIssue", a);
		IGRCObject grease = create("Grease", "SOXTask", door);
		IGRCObject dIssue = create("RAT-R-D-Issue", "SOXIssue", d);
		// The destination already has a task named Grease below one of its issues, so the clash
		// comes from the moved issue's child and not from the issue's own name.
		create("Grease", "SOXTask", dIssue);

		OpenPagesException refused = assertThrows(OpenPagesException.class, () -> services.createApplicationService()
				.moveGRCObject(d.getId(), List.of(door.getId()), new MoveObjectOptions()));
		assertEquals("Object with name 'Grease' already exists under destination.", refused.getMessage());
		IResourceService resources = services.createResourceService();
		// The primary parent and both paths are unchanged, so the refusal left no partial move.
		assertEquals(a.getId(), resources.getGRCObject(door.getId()).getPrimaryParent());
		assertEquals(door.getPath(), resources.getGRCObject(door.getId()).getPath());
		assertEquals(grease.getPath(), resources.getGRCObject(grease.getId()).getPath());
		CopyObjectOptions options = new CopyObjectOptions();
		// With ERROR, copying the Grease task under the destination issue is refused with the same
		// message.
		options.setConflictBehavior(CopyConflictBehavior.ERROR);
		assertEquals("Object with name 'Grease' already exists under destination.", assertThrows(OpenPagesException.class,
				() -> services.createApplicationService().copyToParent(dIssue.getId(), List.of(grease.getId()), options)).getMessage());
	}

	@Test
	void aRefusedMoveOrCopyOfTwoObjectsChangesNeither() {
		IGRCObject east = create("RAT-T-East", "SOXBusEntity", null);
		IGRCObject west = create("RAT-T-West", "SOXBusEntity", null);
		IGRCObject hook = create("Bent hook", "SOXIssue", east);
		Id bolt = create("Loose bolt", "SOXIssue", east).getId();
		// Only the second object clashes; the first would fit on its own, and the checks show it
		// is neither moved nor copied either.
		create("Loose bolt", "SOXIssue", west);
		IApplicationService application = services.createApplicationService();
		MoveObjectOptions move = new MoveObjectOptions();
		move.setConflictBehavior(MoveConflictBehavior.ERROR);
		CopyObjectOptions copy = new CopyObjectOptions();
		copy.setConflictBehavior(CopyConflictBehavior.ERROR);

		assertEquals("Object with name 'Loose bolt' already exists under destination.", assertThrows(OpenPagesException.class,
				() -> application.moveGRCObject(west.getId(), List.of(hook.getId(), bolt), move)).getMessage());
		assertThrows(OpenPagesException.class, () -> application.copyToParent(west.getId(), List.of(hook.getId(), bolt), copy));
		IResourceService resources = services.createResourceService();
		assertEquals(east.getId(), resources.getGRCObject(hook.getId()).getPrimaryParent());
		assertEquals(hook.getPath(), resources.getGRCObject(hook.getId()).getPath());
		// West still holds exactly one child, the Loose bolt created there.
		assertEquals(1, resources.getGRCObject(west.getPath(), IncludeAssociations.CHILD).getChildren().size());
		// An empty result shows that no Bent hook issue, moved or copied, sits below West.
		assertFalse(services.createQueryService().buildQuery("SELECT [SOXIssue].[Resource ID] FROM [SOXBusEntity] JOIN [SOXIssue]"
				+ " ON PARENT([SOXBusEntity]) WHERE [SOXBusEntity].[Name] = 'RAT-T-West' AND [SOXIssue].[Name] = 'Bent hook'")
				.fetchRows(0).iterator().hasNext());

		// Moving the hook to the entity it already sits under is not refused, even with ERROR, and
		// its path stays the same.
		application.moveGRCObject(east.getId(), List.of(hook.getId()), move);
		assertEquals(hook.getPath(), resources.getGRCObject(hook.getId()).getPath());
	}

	@Test
	void aRefusedMoveOrCopyOfTwoEntitiesLeavesTheirGroups() {
		IGRCObject a = create("RAT-G-A", "SOXBusEntity", null);
		IGRCObject c = create("RAT-G-C", "SOXBusEntity", null);
		Id x = create("RAT-G-X", "SOXBusEntity", a).getId();
		Id y = create("RAT-G-Y", "SOXBusEntity", a).getId();
		// C already has a sub-entity named like Y, so X would fit and Y clashes.
		Id taken = create("RAT-G-Y", "SOXBusEntity", c).getId();
		IApplicationService application = services.createApplicationService();
		MoveObjectOptions move = new MoveObjectOptions();
		move.setConflictBehavior(MoveConflictBehavior.ERROR);
		CopyObjectOptions copy = new CopyObjectOptions();
		copy.setConflictBehavior(CopyConflictBehavior.ERROR);

		assertThrows(OpenPagesException.class, () -> application.moveGRCObject(c.getId(), List.of(x, y), move));
		assertThrows(OpenPagesException.class, () -> application.copyToParent(c.getId(), List.of(x, y), copy));
		// Entity groups are named name^id. A still lists X and Y as sub-groups in this order, so
		// the refused calls moved no group.
		assertEquals(List.of("RAT-G-X^" + x, "RAT-G-Y^" + y), subGroupNames("RAT-G-A^" + a.getId()));
		// C's only sub-group is the one that was already there.
		assertEquals(List.of("RAT-G-Y^" + taken), subGroupNames("RAT-G-C^" + c.getId()));
	}

	/**
	 * Looks the group up by its full name and collects its sub-group names in iterator order;
	 * callers compare the result as an ordered list.
	 */
	static List<String> subGroupNames(String group) {
		List<String> names = new ArrayList<String>();
		for (Iterator<IGroup> groups = services.createSecurityService().getGroup(group).getSubGroups(); groups.hasNext();) {
			names.add(groups.next().getName());
		}
		return names;
	}

	@Test
	void aCopyTakesItsChildrenUnlessToldNot() {
		IGRCObject from = create("RAT-C-From", "SOXBusEntity", null);
		IGRCObject to = create("RAT-C-To", "SOXBusEntity", null);
		IGRCObject rope = create("Frayed rope", "SOXIssue", from);
		create("Splice rope", "SOXTask", rope);
		IApplicationService application = services.createApplicationService();
		IResourceService resources = services.createResourceService();

		// Default copy options take the children along; the copied task is found as the copy's
		// first child.
		IGRCObject copy = application.copyToParent(to.getId(), List.of(rope.getId()), new CopyObjectOptions()).get(0);
		assertEquals("Splice rope", resources.getGRCObject(resources.getGRCObject(copy.getPath(), IncludeAssociations.CHILD)
				.getChildren().get(0).getId()).getName());
		CopyObjectOptions none = new CopyObjectOptions();
		none.setIncludeChildren(false);
		// A second copy of the same issue into the same entity is not refused by these options,
		// and it comes without children.
		copy = application.copyToParent(to.getId(), List.of(rope.getId()), none).get(0);
		assertTrue(resources.getGRCObject(copy.getPath(), IncludeAssociations.CHILD).getChildren().isEmpty());
	}

	@Test
	void aMovedOrCopiedEntityGoesBelowItsNewParent() {
		IGRCObject a = create("RAT-E-A", "SOXBusEntity", null);
		IGRCObject c = create("RAT-E-C", "SOXBusEntity", null);
		Id sub = create("RAT-E-Sub", "SOXBusEntity", a).getId();
		// Re-read from the service so that the sub-entity passed as parent is the saved object.
		Id issue = create("RAT-E-Issue", "SOXIssue", services.createResourceService().getGRCObject(sub)).getId();
		Id subTwo = create("RAT-E-Sub-Two", "SOXBusEntity", a).getId();
		IResourceService aOwner = issueOwner("rat.e.a", a);
		IResourceService cOwner = issueOwner("rat.e.c", c);
		IApplicationService application = services.createApplicationService();

		// Moving the sub-entity takes its issue along: both become readable to C's owner and no
		// longer to A's.
		application.moveGRCObject(c.getId(), List.of(sub), new MoveObjectOptions());
		for (Id id : List.of(sub, issue)) {
			assertEquals(id, cOwner.getGRCObject(id).getId());
			assertThrows(AccessDeniedException.class, () -> aOwner.getGRCObject(id));
		}
		// The moved entity's group now has C's group as its first parent group.
		assertEquals("RAT-E-C^" + c.getId(), services.createSecurityService().getGroup("RAT-E-Sub^" + sub).getParentGroups().next().getName());

		IGRCObject copy = application.copyToParent(c.getId(), List.of(subTwo), new CopyObjectOptions()).get(0);
		// A copied entity gets a folder named after itself beside C's own file. For example,
		// .../RAT-E-C.txt becomes .../RAT-E-Sub-Two/RAT-E-Sub-Two.txt.
		assertEquals(c.getPath().replace("/RAT-E-C.txt", "/RAT-E-Sub-Two/RAT-E-Sub-Two.txt"), copy.getPath());
		application.moveGRCObject(sub, List.of(copy.getId()), new MoveObjectOptions());
		// Moving the copy under Sub makes its group a sub-group of Sub's group.
		assertEquals("RAT-E-Sub^" + sub, services.createSecurityService().getGroup("RAT-E-Sub-Two^" + copy.getId()).getParentGroups().next().getName());
	}

	@Test
	void aMovedEntityTakesItsFoldersAndTheRolesOnThemAlong() {
		IGRCObject a = create("RAT-F-A", "SOXBusEntity", null);
		IGRCObject c = create("RAT-F-C", "SOXBusEntity", null);
		IGRCObject sub = create("RAT-F-Sub", "SOXBusEntity", a);
		Id leak = create("RAT-F-Leak", "SOXIssue", sub).getId();
		Id other = create("RAT-F-Other", "SOXBusEntity", a).getId();
		// C already has an entity named Other, so moving Sub together with Other is refused.
		create("RAT-F-Other", "SOXBusEntity", c);
		IResourceService owner = issueOwner("rat.f.sub", sub);
		IResourceService resources = services.createResourceService();
		IApplicationService application = services.createApplicationService();
		// The issue's folder path before any move, used below both as the unchanged value and as
		// the pattern for the moved one.
		String issueFolder = resources.getGRCObject(leak).getParentFolder().getPath();

		assertThrows(OpenPagesException.class, () -> application.moveGRCObject(c.getId(), List.of(sub.getId(), other), new MoveObjectOptions()));
		// After the refusal the issue is still in its old folder and the owner can still read it.
		assertEquals(issueFolder, owner.getGRCObject(leak).getParentFolder().getPath());
		// Now Sub itself clashes under C, so the move below needs OVERWRITE.
		create("RAT-F-Sub", "SOXBusEntity", c);
		MoveObjectOptions overwrite = new MoveObjectOptions();
		overwrite.setConflictBehavior(MoveConflictBehavior.OVERWRITE);
		application.moveGRCObject(c.getId(), List.of(sub.getId()), overwrite);
		// The issue's folder is the same path with A replaced by C, and the owner still reads it,
		// so the role went along with the folder.
		assertEquals(issueFolder.replace("/RAT-F-A/", "/RAT-F-C/"), owner.getGRCObject(leak).getParentFolder().getPath());
		// The moved entity keeps its id, and its owner can still read it.
		assertEquals(sub.getId(), owner.getGRCObject(sub.getId()).getId());
		for (IResource containee : resources.getFolder(a.getParentFolder().getId()).getContainees()) {
			assertFalse(containee.getName().equals("RAT-F-Sub"));
		}
		// The old issue folder no longer exists.
		assertThrows(ObjectNotFoundException.class, () -> resources.getFolder(issueFolder));
		// A new entity with the same name under A does not fall under the role, because the role
		// moved with the old folder.
		Id later = create("RAT-F-Later", "SOXIssue", create("RAT-F-Sub", "SOXBusEntity", a)).getId();
		assertThrows(AccessDeniedException.class, () -> owner.getGRCObject(later));
	}

	/** The resource service of a new user holding "Issue Owner" on the entity. */
	static IResourceService issueOwner(String name, IGRCObject entity) {
		ISecurityService security = services.createSecurityService();
		// The user is created with no groups, and the role is then assigned on the entity's parent
		// folder, as in the first test.
		security.createUser(new UserInfo(name, "Rae", "At", null, "Rat.User.2024", Locale.US), Collections.emptyList());
		security.assignRole(security.getUser(name), security.getRoleTemplate("Issue Owner"), entity.getParentFolder());
		// Signs in as the new user, so access checks apply to that user.
		return LocalServicesTest.signIn(name, "Rat.User.2024").createResourceService();
	}

	@Test
	void aRoleGrantsItsApplicationPermissions() {
		ISecurityService security = services.createSecurityService();
		security.createUser(new UserInfo("rat.user", "Rae", "At", null, "Rat.User.2024", Locale.US), Collections.emptyList());
		IUser user = security.getUser("rat.user");
		// A new user without roles lacks the permission.
		assertFalse(permissionNames(user).contains("All/Files/Lock"));

		IGRCObject west = create("RAT-West", "SOXBusEntity", null);
		security.assignRole(user, security.getRoleTemplate("Issue Owner"), west.getParentFolder());
		// After the role is assigned on an entity, its permission appears in the user's
		// permissions.
		assertTrue(permissionNames(user).contains("All/Files/Lock"));
	}

	/**
	 * Collects full, path-like names such as All/Files/Lock in iterator order.
	 */
	static List<String> permissionNames(IUser user) {
		List<String> names = new ArrayList<String>();
		for (Iterator<IApplicationPermission> permissions = user.getPermissions(); permissions.hasNext();) {
			names.add(permissions.next().getFullName());
		}
		return names;
	}

	@Test
	void anUnknownApplicationPermissionIsNotFound() {
		ISecurityService security = services.createSecurityService();
		assertEquals("All/Files/Lock", security.getApplicationPermission("All/Files/Lock").getFullName());
		OpenPagesException e = assertThrows(OpenPagesException.class, () -> security.getApplicationPermission("No/Such/Permission"));
		// The text checked is the cause's message, not that of the thrown exception.
		assertEquals("The object No/Such/Permission was not found.", e.getCause().getMessage());
	}
}
