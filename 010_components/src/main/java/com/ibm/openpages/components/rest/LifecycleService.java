/*
 * Serves lifecycle data for one GRC object over REST. It finds the object type's stage,
 * transition, assignee, comment and app-data fields and reports the current stage. It also lists
 * the transition or app-data values a user may pick, and saves a chosen transition. Field names
 * are found by matching the part after a colon in each field definition name, and the result is
 * cached in the HTTP session per object type. A user may set transitions by matching the assignee
 * field, directly or through enabled groups and their parents, or by holding object write
 * permission. Both read paths return an empty Lifecycle when a reporting period is active or
 * fields are missing.
 */
package com.ibm.openpages.components.rest;

import com.ibm.openpages.api.configuration.Permissions;
import com.ibm.openpages.api.metadata.FieldDependencyType;
import com.ibm.openpages.api.metadata.IControllerFieldMap;
import com.ibm.openpages.api.metadata.IEnumValue;
import com.ibm.openpages.api.metadata.IFieldDefinition;
import com.ibm.openpages.api.metadata.IFieldDependency;
import com.ibm.openpages.api.metadata.ITypeDefinition;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.resource.IEnumField;
import com.ibm.openpages.api.resource.IGRCObject;
import com.ibm.openpages.api.resource.IStringField;
import com.ibm.openpages.api.resource.util.ResourceUtil;
import com.ibm.openpages.api.security.IGroup;
import com.ibm.openpages.api.security.IUser;
import com.ibm.openpages.api.service.IResourceService;
import com.ibm.openpages.api.service.ISecurityService;
import com.ibm.openpages.api.service.IServiceFactory;
import com.ibm.openpages.api.service.local.Helper;
import com.openpages.apps.common.security.SecurityUtil;
import com.openpages.apps.common.state.PageParameter;
import com.openpages.apps.common.state.PageParameterUtil;
import com.openpages.apps.common.state.PageParameters;
import com.openpages.apps.common.user.ActorUtil;
import com.openpages.apps.common.util.HttpContext;
import com.openpages.apps.sosa.reportingperiod.ReportingPeriodUtil;
import com.openpages.sdk.OpenpagesSession;
import com.openpages.sdk.security.ActorId;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class LifecycleService {
	
	private static String LC_STAGE_FIELD = "LCStage";
	private static String LC_TRANSITION_FIELD = "LCTransition";
	private static String LC_ASSIGNEE_FIELD = "LCAssignee";
	private static String LC_COMMENT_FIELD = "LCComment";
	private static String OPENPAGES_GROUP = "OpenPages";
	private static String LC_APP_DATA = "LCAppData";

	/**
	 * Suffixes looked up in each field definition name; its size of five decides when the scan in
	 * getLifecycleFields stops and how many found fields each read path demands.
	 */
	private static List<String> LC_FIELDS =
		Arrays.asList(
				LC_STAGE_FIELD,
				LC_TRANSITION_FIELD,
				LC_ASSIGNEE_FIELD,
				LC_COMMENT_FIELD,
				LC_APP_DATA);

	/**
	 * Returns the stage's localized label and, if the user may set the transition, the transition
	 * values the stage allows, in the transition field's defined order. Example: stage Draft
	 * allows {Submit, Cancel} and the definition lists Cancel, Review, Submit, so the result is
	 * Cancel then Submit.
	 */
	public Lifecycle getLifecycleForObject(HttpServletRequest request, HttpServletResponse response, String id) throws Exception {
		Lifecycle lifecycle = new Lifecycle();
		
		if (ReportingPeriodUtil.getReportingPeriod(request) != null) {
			return lifecycle; // return empty lifecycle data if it's within Reporting Period
		}

		IServiceFactory serviceFactory = SecurityUtil.getServiceFactory(request);

		IGRCObject resource = getResource(id, serviceFactory);

		
		Map<String, String> lifecycleFields = getLifecycleFields(resource, request);
		
		// With five names, at least four must be found; which one may be absent is not checked
		// here, only the null checks below cover stage and transition.
		if (lifecycleFields.size() < (LC_FIELDS.size() - 1)) { // we allow for one lifecycle field to be missing
			return lifecycle;
		}
		
		IEnumField stageField = (IEnumField)resource.getField(lifecycleFields.get(LC_STAGE_FIELD));
		IEnumField transitionField = (IEnumField)resource.getField(lifecycleFields.get(LC_TRANSITION_FIELD));

		IStringField assigneeField = (IStringField)resource.getField(lifecycleFields.get(LC_ASSIGNEE_FIELD));
		
		if (stageField == null || transitionField == null) {
			return lifecycle;
		}
		
		if (stageField.getEnumValue() == null) {
			return lifecycle;
		}

		lifecycle.setStageName(stageField.getEnumValue().getLocalizedLabel());

		// The stage name is set before this check, so a user without rights still sees the stage
		// but gets no transitions.
		if (userCanSetTransition(resource, assigneeField, transitionField, serviceFactory, request) == false) {
			return lifecycle;
		}

		List<IEnumValue> transitionEnums = null; 
		
		List<IFieldDependency> dependencies = transitionField.getFieldDefinition().getDependencies();
		// Takes the values from the picklist dependency whose controller is the stage field, keyed
		// by the current stage's name; if several controllers match, the last one wins.
		for(IFieldDependency dependency : dependencies) {
			if (FieldDependencyType.PICKLIST.equals(dependency.getDependencyType())) {
				for(IControllerFieldMap controller : dependency.getControllers()) {
					if (stageField.getId().equals(controller.getControllerField().getId())) {
						transitionEnums = controller.getDependentValues(stageField.getEnumValue().getName());
					}
				}
			}
		}
		
		if (transitionEnums != null && transitionEnums.size() > 0) {
			List<IEnumValue> orderedEnumVals = transitionField.getFieldDefinition().getEnumValues();
			// Walks the full definition list to keep its order, adds only allowed values, and
			// stops once all of them have been added.
			int count = 0;
			for(IEnumValue enumValue : orderedEnumVals) {
				if (transitionEnums.contains(enumValue)) {
					lifecycle.getTransitions().add(new Transition(enumValue.getName(), enumValue.getLocalizedLabel()));
					count++;
					if (count == transitionEnums.size()) {
						break;
					}
				}
			}
		}

		return lifecycle;
	}

	/**
	 * Works like getLifecycleForObject, but needs all five fields and never sets the stage name.
	 * It returns the app-data values that depend on the stage as Transition entries, in the order
	 * the dependency gives them.
	 */
	public Lifecycle getObjectLifeCycleAppData(HttpServletRequest request, HttpServletResponse response, String id) throws Exception {

		Lifecycle lifecycle = new Lifecycle();
		
		if (ReportingPeriodUtil.getReportingPeriod(request) != null) {
			return lifecycle; // return empty lifecycle data if it's within Reporting Period
		}
		
		IServiceFactory serviceFactory = SecurityUtil.getServiceFactory(request);

		IGRCObject resource = getResource(id, serviceFactory);

		Map<String, String> lifecycleFields = getLifecycleFields(resource, request);

		if (lifecycleFields.size() < (LC_FIELDS.size())) { // all lifecycle fields are required here
			return lifecycle;
		}

		IEnumField stageField = (IEnumField)resource.getField(lifecycleFields.get(LC_STAGE_FIELD));
		IEnumField transitionField = (IEnumField)resource.getField(lifecycleFields.get(LC_TRANSITION_FIELD));

		IStringField assigneeField = (IStringField)resource.getField(lifecycleFields.get(LC_ASSIGNEE_FIELD));

		IEnumField appDataField = (IEnumField)resource.getField(lifecycleFields.get(LC_APP_DATA));

		if (stageField == null || transitionField == null) {
			return lifecycle;
		}

		if (stageField.getEnumValue() == null || appDataField == null) {
			return lifecycle;
		}

		if (userCanSetTransition(resource, assigneeField, transitionField, serviceFactory, request) == false) {
			return lifecycle;
		}

		List<IEnumValue> appDataEnums = null; 

		List<IFieldDependency> dependencies = appDataField.getFieldDefinition().getDependencies();
		for(IFieldDependency dependency : dependencies) {
			if (FieldDependencyType.PICKLIST.equals(dependency.getDependencyType())) {
				for(IControllerFieldMap controller : dependency.getControllers()) {
					if (stageField.getId().equals(controller.getControllerField().getId())) {
						appDataEnums = controller.getDependentValues(stageField.getEnumValue().getName());
					}
				}
			}
		}

		if (appDataEnums != null && appDataEnums.size() > 0) {
			for(IEnumValue enumValue : appDataEnums) {	
				lifecycle.getTransitions().add(new Transition(enumValue.getName(), enumValue.getLocalizedLabel()));
			}
		}

		return lifecycle;
	}



	/**
	 * Loads the object, applies the transition and comment, and saves it. A failed save gives
	 * result "failed", the cause's message (or the exception's own if there is no cause) and HTTP
	 * 400. A successful save gives result "success".
	 */
	public Map<String, String> saveTransition(HttpServletRequest request, HttpServletResponse response, String id, Map<String, Object> data) throws Exception {

		Map<String, String> result = new HashMap<String, String>();

		IServiceFactory serviceFactory = SecurityUtil.getServiceFactory(request);
		
		IGRCObject resource = getResource(id, serviceFactory);

		updateTransition(request, resource, data);

		IResourceService resourceService = serviceFactory.createResourceService();
		try {
			resourceService.saveResource(resource);
		} catch (Exception e) {
			result.put("result", "failed");
			result.put("message", e.getCause() != null ? e.getCause().getMessage() : e.getMessage());
			result.put("data", e.getMessage());
			response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
			return result;
		}
		
		// Read permission is checked only after a successful save; a user who cannot read the
		// saved object gets a "redirect" URL built from page parameters for the object's type
		// instead.
		boolean userCanViewSavedObject = SecurityUtil.userHasObjectPermission(id, Permissions.READ, request); 
		
		result.put("result", "success");

		if (userCanViewSavedObject == false) {
			PageParameter param = PageParameterUtil.assembleParameter(resource.getType().getName(), request);
			PageParameters params = new PageParameters(param, param);
			
			String url = new StringBuilder("app/jspview/flv?")
				.append(PageParameterUtil.generateRequestParameters(params))
				.toString();

			result.put("redirect", url);
		}
		
		return result;
	}

	/**
	 * The transition is set from data "transition" as given. The comment is written only when the
	 * comment field exists and the text is non-empty, so an empty comment keeps the old value.
	 */
	public void updateTransition(HttpServletRequest request, IGRCObject resource, Map<String, Object> data) {
		Map<String, String> lifecycleFields = getLifecycleFields(resource, request);
		
		IEnumField transitionField = (IEnumField)resource.getField(lifecycleFields.get(LC_TRANSITION_FIELD));
		IStringField commentField = (IStringField)resource.getField(lifecycleFields.get(LC_COMMENT_FIELD));
		String transition  = (String)data.get("transition");
		String comment = (String)data.get("comment");
		
		ResourceUtil.setFieldValue(transitionField, transition);
		if (commentField != null && comment != null && comment.length() > 0) {
			ResourceUtil.setFieldValue(commentField, comment);
		}
	}
	
	/**
	 * Maps each suffix to the full field name, e.g. "X:LCStage" splits to "LCStage" and is stored
	 * as LCStage -> X:LCStage; a name with no colon is matched whole. The map is cached even when
	 * incomplete or empty, so it is not rebuilt for that type in the same session.
	 */
	private static Map<String, String> getLifecycleFields(IGRCObject resource, HttpServletRequest request) {
		Map<String, String> map = getCachedLifecycleFields(resource, request);
		if (map != null) {
			return map;
		}
		
		map = new HashMap<String, String>();

		ITypeDefinition contentType = resource.getType();
		List<IFieldDefinition> fields = contentType.getFieldsDefinition();
		for(IFieldDefinition field : fields) {
			String name = field.getName();
			String[] parts = name.split(":");
			String fieldName = parts.length > 1 ? parts[1] : name;
			if (LC_FIELDS.contains(fieldName)) {
				map.put(fieldName, name);
			}
			if (map.size() == LC_FIELDS.size()) {
				break;
			}
		}
		
		cacheLifecycleFields(resource, map, request);

		return map;
	}
	
	private static void cacheLifecycleFields(IGRCObject resource, Map<String, String> map, HttpServletRequest request) {
		// getSession(false) returns null when no session exists, so both cache methods need a
		// session already created for this request.
		HttpSession session = request.getSession(false);
		// The key is "LC_FIELDS_" plus the type name, so every object of one type shares one
		// cached map per session.
		session.setAttribute(new StringBuilder("LC_FIELDS_").append(resource.getType().getName()).toString(), map);
	}

	@SuppressWarnings("unchecked")
	private static Map<String, String> getCachedLifecycleFields(IGRCObject resource, HttpServletRequest request) {
		HttpSession session = request.getSession(false);
		Object fieldMap = session.getAttribute(new StringBuilder("LC_FIELDS_").append(resource.getType().getName()).toString());
		if (fieldMap != null) {
			return (Map<String, String>)fieldMap;
		}
		return null;
	}

	private static IGRCObject getResource(String resourceId, IServiceFactory serviceFactory) {
		IResourceService resourceService = serviceFactory.createResourceService();
		IGRCObject resource = resourceService.getGRCObject(new Id(resourceId));
		return resource;
	}

	/**
	 * Denies when the transition field exists but is not writable (a null field skips this check).
	 * Otherwise it allows the assignee and then falls back to object WRITE permission.
	 */
	private static boolean userCanSetTransition(IGRCObject resource, IStringField assigneeField, IEnumField transitionField, IServiceFactory serviceFactory, HttpServletRequest request) {

		if (transitionField != null && transitionField.canWrite() == false) {
			return false;
		}

		if (isCurrentUserAssignee(assigneeField, request)) {
			return true;
		}

		return SecurityUtil.userHasObjectPermission(resource.getId().toString(), Permissions.WRITE, request);
	}

	/**
	 * Matches the user name against the assignee value exactly or as a "$;"-delimited entry, e.g.
	 * user u1 matches "u1" or "a$;u1$;b". Failing that, it checks the user's groups; a null field
	 * or value gives false.
	 */
	public static boolean isCurrentUserAssignee(IStringField assigneeField, HttpServletRequest request) {

		OpenpagesSession session = HttpContext.getOpenpagesSession(request);
		String currentUser = session.getInfo().getUserName();

		if (assigneeField == null) {
			return false;
		}
		
		String assigneeValue = assigneeField.getValue();

		if (assigneeValue != null) {	
			if (currentUser.equals(assigneeValue) || assigneeValue.contains(new StringBuilder("$;").append(currentUser).append("$;").toString()))
				return true;
			else {
				// check the user's groups
				ISecurityService securityService = SecurityUtil.getServiceFactory(request).createSecurityService();
				IUser user = securityService.getUser(Helper.convert(session.getAuroraSession().getUserId()));

				Iterator<IGroup> groups = user.getGroups();
				return validateGroup(request, securityService, groups, assigneeValue);
			}
		} else {
			return false;
		}
	}

	private static boolean validateGroup(HttpServletRequest request, ISecurityService securityService,
			Iterator<IGroup> groups, String assigneeValue) {
		while (groups.hasNext()) {
			IGroup userGroup = groups.next();
			String groupName = userGroup.getName();
			Id id = userGroup.getId();
			ActorId groupId = Helper.convert(ActorId.class, id);
			// Skips disabled groups, the group named OpenPages and entity groups; a skipped
			// group's parents are not searched either.
			if (!(userGroup.isEnabled() && !OPENPAGES_GROUP.equals(groupName) && !ActorUtil.isEntityGroup(groupId, request))) {
				continue;
			}
			
			if (assigneeValue.equals(groupName) || assigneeValue.contains(new StringBuilder("$;").append(groupName).append("$;").toString()))
				return true;
			else {
				// Recurses into the parent groups of the group looked up by name, so an assignee
				// value naming an ancestor group also matches, with the same name rules.
				IGroup group = securityService.getGroup(groupName);
				Iterator<IGroup> parentGroups = group.getParentGroups();
				if (validateGroup(request, securityService, parentGroups, assigneeValue)) {
					return true;
				}
			}
		}
		return false;
	}
}
