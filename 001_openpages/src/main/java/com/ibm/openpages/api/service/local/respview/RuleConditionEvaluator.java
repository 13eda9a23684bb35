/*
 * Evaluates a tree of rule conditions, either against a repository resource or, with no resource,
 * against the type definition plus optional parameters. A stack of conditions marks the node being
 * evaluated: getCondition peeks it, and a composite "conditions" node pushes each child, re-enters
 * isApplicable and pops it again in a finally block, so the top returns to the parent. Leaf checks
 * read the condition's field from the resource's latest version, compare it with the condition's
 * value list, and every leaf check except parent type flips its result when invertMatch is set.
 * The session, type definition and security service come from the root condition, so nested
 * conditions are checked with them.
 */
package com.ibm.openpages.api.service.local.respview;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.ibm.openpages.api.metadata.DataType;
import com.ibm.openpages.api.metadata.IEnumValue;
import com.ibm.openpages.api.metadata.IFieldDefinition;
import com.ibm.openpages.api.metadata.ITypeDefinition;
import com.ibm.openpages.api.metadata.LogicalOperatorType;
import com.ibm.openpages.api.respview.IRespViewRuleCondition;
import com.ibm.openpages.api.security.ISecurityPrincipal;
import com.ibm.openpages.api.service.ISecurityService;
import com.ibm.openpages.api.service.local.Helper;
import com.openpages.aurora.common.logging.LoggerFactory;
import com.openpages.aurora.util.StringUtil;
import com.openpages.sdk.OpenpagesServiceException;
import com.openpages.sdk.OpenpagesSession;
import com.openpages.sdk.OpenpagesSessionException;
import com.openpages.sdk.admin.AdminService;
import com.openpages.sdk.admin.DisplayType;
import com.openpages.sdk.admin.ProfileNotFoundException;
import com.openpages.sdk.admin.objectprofile.ObjectProfile;
import com.openpages.sdk.admin.objectprofile.ObjectProfileCache;
import com.openpages.sdk.cache.CacheException;
import com.openpages.sdk.metadata.BundleTypeNotFoundException;
import com.openpages.sdk.metadata.ContentTypeId;
import com.openpages.sdk.metadata.MetaDataService;
import com.openpages.sdk.metadata.PropertyTypeId;
import com.openpages.sdk.repository.Property;
import com.openpages.sdk.repository.Resource;
import com.openpages.sdk.security.Actor;
import com.openpages.sdk.security.ActorNotFoundException;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;

/**
 * One instance holds mutable evaluation state (the condition stack and paramMap), so concurrent
 * evaluations on the same instance would interfere with each other.
 */
public class RuleConditionEvaluator {

	private static Log logger = LoggerFactory.getLogger();
	
	/**
	 * Key in the parameter map whose value, via toString, names the object profile to test; if it
	 * is absent or null, the user's preferred profile is used.
	 */
	public static final String PARAM_PROFILE_NAME = "PROFILE_NAME";
	
	/**
	 * Entry in a parent-type condition's value list that matches any non-null target parent type,
	 * whatever its name.
	 */
	public static final String ANY_KNOWN_PARENT_TYPE = "ANY_KNOWN_PARENT_TYPE";
	
	/**
	 * The constructor pushes the root, and only isConditionsApplicable pushes and pops children,
	 * so the stack is never empty after construction.
	 */
	Deque<IRespViewRuleCondition> conditions  = new ArrayDeque<IRespViewRuleCondition>();;
	
	private OpenpagesSession session;
	private ITypeDefinition typeDef;
	
	/**
	 * Set only by the two-argument constructor; while it is null every parent-type condition
	 * evaluates to false.
	 */
	private ITypeDefinition targetParentTypeDef;
	/**
	 * @return the condition
	 */
	public IRespViewRuleCondition getCondition() {
		// Returns the child being evaluated during nested evaluation, and the root otherwise.
		return conditions.peek();
	}
	
	private ISecurityService ss;
	
	/**
	 * Set only by isApplicable(Map) and never cleared, so later calls to isApplicable() reuse the
	 * last map given.
	 */
	private Map<String,Object> paramMap;

	

	public RuleConditionEvaluator(IRespViewRuleCondition condition, ITypeDefinition targetParentTypeDef) {
		this(condition);
		this.targetParentTypeDef = targetParentTypeDef;
	}

	public RuleConditionEvaluator(IRespViewRuleCondition condition) {
		super();
		conditions.push(condition);
		// The condition must be a RespViewRuleConditionImpl; any other implementation makes these
		// casts throw ClassCastException.
		session = ((RespViewRuleConditionImpl)condition).getSession();
		typeDef = ((RespViewRuleConditionImpl)condition).getTypeDefinition();
		ss = ((RespViewRuleConditionImpl)condition).getSecurityService();
	}

	@JsonIgnore
	public boolean isApplicable(final Resource sdkResource) 
			throws CacheException, OpenpagesSessionException, OpenpagesServiceException, BundleTypeNotFoundException, ActorNotFoundException, ProfileNotFoundException {
		boolean ret= false;
		
		// Types with no case here evaluate to false; profile and parent-type checks ignore the
		// resource.
		switch (getCondition().getType()) {
		
		case conditions:
			ret = isConditionsApplicable(sdkResource);
			break;
		
		case enumerated:
			ret = isEnumeratedApplicable(sdkResource);
			break;
			
		case users:
			ret = isUsersApplicable(sdkResource);
			break;
		
		case groups:
			ret = isGroupsApplicable(sdkResource);
			break;
		
		case inGroups:
			ret = isInGroupsApplicable(sdkResource);
			break;
			
		case currentUser:
			ret = isCurrentUserApplicable(sdkResource);
			break;
			
		case profiles:
			ret = isProfileApplicable();
			break;
		
		case parentTypes:
			ret = isParentTypeApplicable();
			break;
			
		default:
			break;
		}
		
		if (logger.isDebugEnabled()) {
			try {
				// The debug message serializes the whole evaluator; an IOException is swallowed so
				// logging can never change the result.
				String conditionStr = RespViewUtil.mapper.writeValueAsString(this);
				logger.debug(MessageFormat.format("\t\tThe condition {0} is evaluated for resource:{1}({2}). The result is {3}",
						conditionStr, sdkResource.getResourceId(),sdkResource.getName(),ret));
			} catch (IOException e) {
			}
		}		
		
		return ret;
	}
	
	public boolean isApplicable(Map<String,Object> paramMap) 
			throws CacheException, OpenpagesSessionException, OpenpagesServiceException, ActorNotFoundException, ProfileNotFoundException, BundleTypeNotFoundException {
		// The map is stored before evaluation because isProfileApplicable reads it from the field
		// rather than from a parameter.
		this.paramMap = paramMap;
		return isApplicable();
	}
	
	/**
	 * JsonIgnore keeps Jackson from treating this no-argument "is" method as a property while the
	 * debug log serializes this object, which would run evaluation again inside logging.
	 */
	@JsonIgnore
	public boolean isApplicable() 
			throws CacheException, OpenpagesSessionException, OpenpagesServiceException, ActorNotFoundException, ProfileNotFoundException, BundleTypeNotFoundException {
		boolean ret= false;
		
		// Only composite, profile and parent-type conditions can be judged without a resource;
		// user, group and enumerated conditions fall to default and yield false.
		switch (getCondition().getType()) {
		
		case conditions:
			ret = isConditionsApplicable();
			break;
		
		case profiles:
			ret = isProfileApplicable();
			break;
		
		case parentTypes:
			ret = isParentTypeApplicable();
			break;
		default:
			break;
		}
		
		if (logger.isDebugEnabled()) {
			try {
				String conditionStr = RespViewUtil.mapper.writeValueAsString(this);
				// With no resource, the type definition id is logged in its place.
				logger.debug(MessageFormat.format("\t\tThe condition {0} is evaluated for resource:{1}. The result is {2}",
						conditionStr, typeDef.getId(),ret));
			} catch (IOException e) {
			}
		}		
		
		return ret;
	}
	
	private boolean isProfileApplicable() throws ActorNotFoundException, ProfileNotFoundException, OpenpagesSessionException, OpenpagesServiceException {
		boolean ret;
		ObjectProfile profile = null;
		// An explicit profile name takes precedence; otherwise the session user's actor is looked
		// up and its preferred profile is used.
		if (paramMap!=null&&paramMap.get(PARAM_PROFILE_NAME)!=null) {
			profile = session.getAdminService().getObjectProfile((paramMap.get(PARAM_PROFILE_NAME)).toString());
		} else {
			profile = session.getAdminService().getPreferredObjectProfile(session.getSecurityService().getActor(session.getUserName()).getActorId());
		}
		// Profiles are compared by name; a null profile counts as no match before inversion.
		ret = profile!=null && getCondition().getValues().contains(profile.getName()); 
		return getCondition().isInvertMatch().booleanValue() ? !ret : ret;
	}
	
	private boolean isParentTypeApplicable() {
		if (targetParentTypeDef==null)
			return false;
		
		List<String> matchingParentTypes = getCondition().getValues();
		// Example: values ["X"] with a target parent named "Y" gives false, while values
		// containing ANY_KNOWN_PARENT_TYPE give true for any name.
		return matchingParentTypes.contains(ANY_KNOWN_PARENT_TYPE) || matchingParentTypes.contains(targetParentTypeDef.getName());
	}
	
	private boolean isUsersApplicable(Resource sdkResource) 
			throws OpenpagesSessionException, OpenpagesServiceException, CacheException, BundleTypeNotFoundException { 
		boolean ret = false;
		DisplayType dt = null;
		AdminService as = session.getAdminService();
		IFieldDefinition fieldDef = getCondition().getFieldDefinition();
		MetaDataService metaDataService = session.getMetaDataService();
		// Helper splits the field definition's name into a bundle name and a property name, and
		// the value is read from the resource's latest version.
		Property prop = sdkResource.getLatestVersion().getBundle(metaDataService.getBundleTypeId(Helper.getBundleName(getCondition().getFieldDefinition().getName()))).getProperty(Helper.getPropertyName(getCondition().getFieldDefinition().getName()));
		Object objValue = prop.getValue();
		
		// A null value leaves ret false, which inversion turns into true.
		if (objValue!=null) {
			// The display type registered in the object profile cache for this type and field
			// decides, by its name, whether the value is parsed as a multi-valued list.
			dt = as.getDisplayType(ObjectProfileCache.getDisplayType(Helper.convert(ContentTypeId.class, typeDef.getId()), Helper.convert(PropertyTypeId.class, fieldDef.getId())).getDisplayTypeId());
			
			//TODO: shouldn't check by type name, but it's the way if we can't get pure data type
			if ("Multi Valued User/Group Selector".equals(dt.getName()) || "Multi Valued User Selector".equals(dt.getName())) {
				// The multi-valued string is split on the literal "$;" and blank pieces are
				// dropped. Every remaining entry must match, and an empty list gives false.
				// Example: "u1$;u2$;" with values [u1, END_USER] and session user u2 gives true.
				List<String> strValues = goodValues(objValue.toString().split("\\$;"));
				ret = strValues.size()>0;
				for (String strValue : strValues) {
					// END_USER in the value list matches any entry equal to the session's user
					// name.
					ret &= (getCondition().getValues().contains(strValue) || (getCondition().getValues().contains("END_USER") && strValue.equals(session.getUserName())));
				}
			} else {
				// A single value is compared whole, with the same END_USER rule.
				ret = getCondition().getValues().contains(objValue.toString()) || (getCondition().getValues().contains("END_USER") && objValue.toString().equals(session.getUserName()));
			}
		}
		return getCondition().isInvertMatch().booleanValue() ? !ret : ret;
	}
	
	private boolean isGroupsApplicable(Resource sdkResource) 
			throws OpenpagesSessionException, OpenpagesServiceException, CacheException, BundleTypeNotFoundException { 
		boolean ret = false;
		DisplayType dt = null;
		AdminService as = session.getAdminService();
		IFieldDefinition fieldDef = getCondition().getFieldDefinition();
		MetaDataService metaDataService = session.getMetaDataService();
		Property prop = sdkResource.getLatestVersion().getBundle(metaDataService.getBundleTypeId(Helper.getBundleName(getCondition().getFieldDefinition().getName()))).getProperty(Helper.getPropertyName(getCondition().getFieldDefinition().getName()));
		Object objValue = prop.getValue();
		
		if (objValue!=null) {
			dt = as.getDisplayType(ObjectProfileCache.getDisplayType(Helper.convert(ContentTypeId.class, typeDef.getId()), Helper.convert(PropertyTypeId.class, fieldDef.getId())).getDisplayTypeId());
			
			//TODO: shouldn't check by type name, but it's the way if we can't get pure data type
			if ("Multi Valued User/Group Selector".equals(dt.getName())  || "Multi Valued Group Selector".equals(dt.getName())) {
				// Same all-entries rule as for users, but END_USER has no special meaning here.
				List<String> strValues = goodValues(objValue.toString().split("\\$;"));
				ret = strValues.size()>0;
				for (String strValue : strValues) {
					ret &= getCondition().getValues().contains(strValue);
				}
			} else {
				ret = getCondition().getValues().contains(objValue.toString());
			}
		}
		return getCondition().isInvertMatch().booleanValue() ? !ret : ret;
	}

	/**
	 * Keeps the pieces StringUtil.isGood accepts, in their original order and with duplicates
	 * kept.
	 */
	private static List<String> goodValues(String[] orgArray) {
		List<String> values = new ArrayList<String>();
		for (String orgStr : orgArray) {
			if (StringUtil.isGood(orgStr)) {
				values.add(orgStr);
			}
		}
		return values;
	}

	private boolean isInGroupsApplicable(Resource sdkResource) 
			throws OpenpagesSessionException, OpenpagesServiceException, CacheException, BundleTypeNotFoundException, ActorNotFoundException { 
		boolean ret = false;
		DisplayType dt = null;
		AdminService as = session.getAdminService();
		IFieldDefinition fieldDef = getCondition().getFieldDefinition();
		MetaDataService metaDataService = session.getMetaDataService();
		Property prop = sdkResource.getLatestVersion().getBundle(metaDataService.getBundleTypeId(Helper.getBundleName(getCondition().getFieldDefinition().getName()))).getProperty(Helper.getPropertyName(getCondition().getFieldDefinition().getName()));
		Object objValue = prop.getValue();
		
		if (objValue!=null) {
			dt = as.getDisplayType(ObjectProfileCache.getDisplayType(Helper.convert(ContentTypeId.class, typeDef.getId()), Helper.convert(PropertyTypeId.class, fieldDef.getId())).getDisplayTypeId());
			
			//TODO: shouldn't check by type name, but it's the way if we can't get pure data type
			if ("Multi Valued User/Group Selector".equals(dt.getName())  || "Multi Valued User Selector".equals(dt.getName())  || "Multi Valued Group Selector".equals(dt.getName())) {
				// Each selected actor must belong to at least one of the listed groups: all
				// entries are required, but any one group suffices per entry.
				List<String> strValues = goodValues(objValue.toString().split("\\$;"));
				ret = strValues.size()>0;
				for (String strValue : strValues) {
					boolean subRet = false;
					Actor actor = session.getSecurityService().getActor(strValue);
					// The actor found by name is turned into a user or group principal through the
					// security service, using the actor id.
					ISecurityPrincipal principal = actor.isUser() ? ss.getUser(Helper.convert(actor.getActorId())) : ss.getGroup(Helper.convert(actor.getActorId()));
					for (String value : getCondition().getValues()) {
						// No short-circuit: every listed group is looked up for every entry.
						subRet |= ss.getGroup(value).hasMember(principal);
					}
					ret &= subRet;
				}
			} else {
				Actor actor = session.getSecurityService().getActor(objValue.toString());
				ISecurityPrincipal principal = actor.isUser() ? ss.getUser(Helper.convert(actor.getActorId())) : ss.getGroup(Helper.convert(actor.getActorId()));
				for (String value : getCondition().getValues()) {
					// Single value: true if any listed group contains the principal; an empty
					// value list leaves it false.
					ret |= ss.getGroup(value).hasMember(principal);
				}
			}
		}
		return getCondition().isInvertMatch().booleanValue() ? !ret : ret;
	}
	
	private boolean isCurrentUserApplicable(Resource sdkResource) 
			throws OpenpagesSessionException, OpenpagesServiceException, CacheException, BundleTypeNotFoundException, ActorNotFoundException { 
		boolean ret = false;
		DisplayType dt = null;
		AdminService as = session.getAdminService();
		IFieldDefinition fieldDef = getCondition().getFieldDefinition();
		MetaDataService metaDataService = session.getMetaDataService();
		Property prop = sdkResource.getLatestVersion().getBundle(metaDataService.getBundleTypeId(Helper.getBundleName(getCondition().getFieldDefinition().getName()))).getProperty(Helper.getPropertyName(getCondition().getFieldDefinition().getName()));
		Object objValue = prop.getValue();
		
		if (objValue!=null) {
			dt = as.getDisplayType(ObjectProfileCache.getDisplayType(Helper.convert(ContentTypeId.class, typeDef.getId()), Helper.convert(PropertyTypeId.class, fieldDef.getId())).getDisplayTypeId());
			
			//TODO: shouldn't check by type name, but it's the way if we can't get pure data type
			if ("Multi Valued User/Group Selector".equals(dt.getName())  || "Multi Valued User Selector".equals(dt.getName())  || "Multi Valued Group Selector".equals(dt.getName())) {
				List<String> strValues = goodValues(objValue.toString().split("\\$;"));
				// Unlike the other multi-valued checks, one matching entry is enough, and an empty
				// list stays false.
				for (String strValue : strValues) {
					Actor actor = session.getSecurityService().getActor(strValue);
					if (actor.isUser()) {
						// User entries match the current user by name; group entries match by
						// membership of the current user.
						ret |= ss.getCurrentUser().getName().equals(actor.getName());
					} else {
						ret |= ss.getGroup(Helper.convert(actor.getActorId())).hasMember(ss.getCurrentUser());
					}
				}
			} else {
				Actor actor = session.getSecurityService().getActor(objValue.toString());
				if (actor.isUser()) {
					ret |= ss.getCurrentUser().getName().equals(actor.getName());
				} else {
					ret |= ss.getGroup(Helper.convert(actor.getActorId())).hasMember(ss.getCurrentUser());
				}
			}
		}
		return getCondition().isInvertMatch().booleanValue() ? !ret : ret;
	}

	
	private boolean isEnumeratedApplicable(final Resource sdkResource) 
			throws OpenpagesSessionException, OpenpagesServiceException, CacheException, BundleTypeNotFoundException {
		boolean ret = false;
		MetaDataService metaDataService = session.getMetaDataService();
		Property prop = sdkResource.getLatestVersion().getBundle(metaDataService.getBundleTypeId(Helper.getBundleName(getCondition().getFieldDefinition().getName()))).getProperty(Helper.getPropertyName(getCondition().getFieldDefinition().getName()));
		Object objValue = prop.getValue();
		
		// A multi-valued enum may hold a List of Integer indexes or a single Integer. Each index
		// is mapped to its enum name, and indexes with no enum value are dropped.
		if (DataType.MULTI_VALUE_ENUM.equals(getCondition().getFieldDefinition().getDataType())) {
			List<Integer> intValues = null;
			List<String> strValues = new ArrayList<String>();
			if (objValue instanceof List) {
				@SuppressWarnings("unchecked")
				List<Integer> dummy = (List<Integer>)objValue;
				intValues = dummy;
			} else if (objValue instanceof Integer) {
				intValues = Collections.singletonList((Integer)objValue);
			}
			if (intValues!=null) {
				String strValue;
				for (Integer intVal : intValues) {
					strValue = null;
					for (IEnumValue enumVal : getCondition().getFieldDefinition().getEnumValues()) {
						if (intVal.equals(enumVal.getIndex())) {
							strValue = enumVal.getName();
							break;
						}
					}
					if (strValue!=null) {
						strValues.add(strValue);
					}
				}
			}
			// All mapped names must be in the value list, and no mapped names means false.
			// Example: indexes [1,3] naming A and B against values [A] gives false.
			if (strValues.size()>0) {
				ret=true;
				for (String strValue : strValues) {
					ret &= getCondition().getValues().contains(strValue);
				}
			}
		} else {
			Integer intValue=null;
			String strValue = null;
			// An Integer is used as is, and a String is parsed, so a non-numeric string makes
			// Integer.valueOf throw NumberFormatException. Any other value type matches nothing.
			if (objValue instanceof Integer) {
				intValue = (Integer)objValue;
			} else if (objValue instanceof String) {
				intValue = Integer.valueOf(objValue.toString());
			}
			if (intValue!=null) {
				for (IEnumValue enumVal : getCondition().getFieldDefinition().getEnumValues()) {
					if (intValue.equals(enumVal.getIndex())) {
						strValue = enumVal.getName();
						break;
					}
				}
			}
			// An index with no enum value, or a name outside the value list, leaves ret false.
			if (strValue!=null && getCondition().getValues().contains(strValue)) {
				ret=true;
			}
		}
		
		return getCondition().isInvertMatch().booleanValue() ? !ret : ret;
	}

	private boolean isConditionsApplicable(Resource sdkResource) 
			throws CacheException, OpenpagesSessionException, OpenpagesServiceException, BundleTypeNotFoundException, ActorNotFoundException, ProfileNotFoundException {
		
		LogicalOperatorType op = getCondition().getLogicalOperator();
		// AND starts true and OR starts false, and an empty child list gives false either way. A
		// null operator is treated as AND because only OR is tested for.
		boolean ret = getCondition().getConditions().size()>0 && !LogicalOperatorType.OR.equals(op); 
		for (IRespViewRuleCondition condition : getCondition().getConditions()) {
			// Pushing the child lets the recursive dispatch see it through getCondition. The
			// finally block pops it even if evaluation throws, so the stack returns to this
			// parent.
			conditions.push(condition);
			try {
				boolean childApplicable = isApplicable(sdkResource);
				// OR stops at the first true child and AND at the first false one, so later
				// children are never evaluated.
				if (LogicalOperatorType.OR.equals(op)) {
					ret |= childApplicable;
					if (childApplicable) {
						break;
					}
				} else {
					ret &= childApplicable;
					if (!childApplicable) {
						break;
					}
				}
			} finally {
				conditions.pop();
			}
		}
		return ret;
	}
	
	/**
	 * The resource-free twin keeps the same rules, but children of unsupported types evaluate to
	 * false, so an AND containing, for example, a users condition is false.
	 */
	private boolean isConditionsApplicable() 
			throws CacheException, OpenpagesSessionException, OpenpagesServiceException, BundleTypeNotFoundException, ActorNotFoundException, ProfileNotFoundException {
		
		LogicalOperatorType op = getCondition().getLogicalOperator();
		boolean ret = getCondition().getConditions().size()>0 && !LogicalOperatorType.OR.equals(op); 
		for (IRespViewRuleCondition condition : getCondition().getConditions()) {
			conditions.push(condition);
			try {
				boolean childApplicable = isApplicable();
				if (LogicalOperatorType.OR.equals(op)) {
					ret |= childApplicable;
					if (childApplicable) {
						break;
					}
				} else {
					ret &= childApplicable;
					if (!childApplicable) {
						break;
					}
				}
			} finally {
				conditions.pop();
			}
		}
		return ret;
	}

}
