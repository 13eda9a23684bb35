/*
 * Builds the data behind a card deck of records assigned to the current user, for both the card
 * list and a single card's detail view. fetchCardData runs one repository query per configured
 * object type, with lifecycle-stage and assignee conditions, turns each record into a flat
 * key/value map and tags it with a due-date group. fetchCardDetailData loads one object and adds
 * lifecycle actions, action questions with their field dependencies, and an activity stream merged
 * from field audit logs. updateCardData applies a transition and the question answers only after
 * isObjectUpToDate confirms the user is still assignee and the stage is unchanged. Lifecycle field
 * names are built as "group:name" strings from the object type, and the one static date formatter
 * is always used inside synchronized blocks.
 */
package com.ibm.openpages.components.deck;

import com.ibm.openpages.api.AccessDeniedException;
import com.ibm.openpages.api.ObjectNotFoundException;
import com.ibm.openpages.api.audit.AuditLogFilter;
import com.ibm.openpages.api.audit.IAuditLog;
import com.ibm.openpages.api.metadata.FieldDependencyType;
import com.ibm.openpages.api.metadata.IControllerFieldMap;
import com.ibm.openpages.api.metadata.IEnumValue;
import com.ibm.openpages.api.metadata.IFieldDefinition;
import com.ibm.openpages.api.metadata.IFieldDependency;
import com.ibm.openpages.api.metadata.ITypeDefinition;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.questionnaire.IQuestionOption;
import com.ibm.openpages.api.resource.IField;
import com.ibm.openpages.api.resource.IGRCObject;
import com.ibm.openpages.api.resource.IMultiEnumField;
import com.ibm.openpages.api.resource.IStringField;
import com.ibm.openpages.api.resource.util.ResourceUtil;
import com.ibm.openpages.api.security.IGroup;
import com.ibm.openpages.api.security.IUser;
import com.ibm.openpages.api.service.IAuditService;
import com.ibm.openpages.api.service.IConfigurationService;
import com.ibm.openpages.api.service.IMetaDataService;
import com.ibm.openpages.api.service.IResourceService;
import com.ibm.openpages.api.service.ISecurityService;
import com.ibm.openpages.api.service.IServiceFactory;
import com.ibm.openpages.api.service.local.Helper;
import com.ibm.openpages.api.service.local.audit.FieldAuditLog;
import com.ibm.openpages.api.service.local.questionnaire.QuestionDependencyUtil;
import com.ibm.openpages.api.service.local.resource.actions.StringUtil;
import com.ibm.openpages.components.common.bean.FieldBean;
import com.ibm.openpages.components.common.util.FieldBeanUtil;
import com.ibm.openpages.components.questionnaire.Question;
import com.ibm.openpages.components.rest.Lifecycle;
import com.ibm.openpages.components.rest.LifecycleService;
import com.ibm.openpages.components.rest.Transition;
import com.openpages.apps.common.IServiceHelper;
import com.openpages.apps.common.SimpleException;
import com.openpages.apps.common.i18n.I18NClient;
import com.openpages.apps.common.util.BundlePropertyUtil;
import com.openpages.apps.common.util.DisplayNameGenerator;
import com.openpages.apps.common.util.HttpContext;
import com.openpages.apps.common.util.RequestUtil;
import com.openpages.apps.sosa.filter.FilterUtil;
import com.openpages.aurora.util.ArgumentList;
import com.openpages.sdk.OpenpagesServiceException;
import com.openpages.sdk.OpenpagesSession;
import com.openpages.sdk.OpenpagesSessionException;
import com.openpages.sdk.common.NotUpToDateException;
import com.openpages.sdk.i18n.I18NContentTypeString;
import com.openpages.sdk.metadata.BundleType;
import com.openpages.sdk.metadata.BundleTypeNotFoundException;
import com.openpages.sdk.metadata.ContentType;
import com.openpages.sdk.metadata.ContentTypeId;
import com.openpages.sdk.metadata.EnumType;
import com.openpages.sdk.metadata.EnumVal;
import com.openpages.sdk.metadata.MetaDataService;
import com.openpages.sdk.metadata.MetadataCache;
import com.openpages.sdk.metadata.PropertyType;
import com.openpages.sdk.metadata.PropertyTypeId;
import com.openpages.sdk.metadata.PropertyTypeNotFoundException;
import com.openpages.sdk.repository.FindResourceList;
import com.openpages.sdk.repository.HierFindResourceOptions;
import com.openpages.sdk.repository.Property;
import com.openpages.sdk.repository.RepositoryService;
import com.openpages.sdk.repository.Resource;
import com.openpages.sdk.repository.ResourceId;
import com.openpages.sdk.search.ActorInGroupCondition;
import com.openpages.sdk.search.Condition;
import com.openpages.sdk.search.ConditionGroup;
import com.openpages.sdk.search.ContentTypeCriteria;
import com.openpages.sdk.search.InCondition;
import com.openpages.sdk.search.QuerySortOrder;
import com.openpages.sdk.search.SearchService;
import com.openpages.sdk.search.SimpleCondition;
import com.openpages.sdk.search.definition.QueryDefinition;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.codehaus.jackson.map.annotate.JsonSerialize;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Fetch records for Deck.
 */
public class DeckFetchService {
	
	/**
	 * Holds the deck configuration source; each public method asks it for the DeckConfig of the
	 * current request again rather than keeping a copy.
	 */
	private DeckConfigService configService;
	/**
	 * Used to apply transitions and to read an object's current lifecycle (stage name and
	 * available transitions).
	 */
	private LifecycleService lifecycleService;
	/**
	 * Supplies per-request service factories, raw field values and localized application text.
	 */
	private IServiceHelper serviceHelper;
	
	/**
	 * Lifecycle field groups: objects of type "Incident" use the three-stage escalation group,
	 * every other type uses LIFECYCLE_PREFIX plus its type name (see getLifeCycleGroupName).
	 */
	private static final String LC_STD_FIELD_GROUP = "OPLC-Std";
	private static final String LC_3STAGE_ESC_FIELD_GROUP = "OPLC-3StageEsc";
	private static final String LIFECYCLE_PREFIX = "OPLC-";
	
	/**
	 * Short field names inside a lifecycle group; getLifeCycleFieldName joins them to the group
	 * with ":" to make full names such as "OPLC-Std:LCStage".
	 */
	private static final String LC_TRANSITION = "LCTransition";
	private static final String LC_STAGE = "LCStage";
	private static final String LC_STATUS = "LCStatus";
	private static final String LC_COMMENT = "LCComment";
	private static final String LC_ASSIGNEE = "LCAssignee";
	private static final String LC_DUEDATE = "LCDueDate";

	/**
	 * Assignee, due date and comment always live in the standard group, unlike stage, status and
	 * transition, which come from the per-type group.
	 */
	private static final String LC_ASSIGNEE_FIELD = LC_STD_FIELD_GROUP + ":" + LC_ASSIGNEE;
	public static final String LC_DUEDATE_FIELD = LC_STD_FIELD_GROUP + ":" + LC_DUEDATE;
	private static final String LC_COMMENT_FIELD = LC_STD_FIELD_GROUP + ":" + LC_COMMENT;
	
	/**
	 * Names without a group prefix; buildRowMap reads them straight from the Resource on the list
	 * path, and "Name"/"Description" are also the output keys written by addTitleAndDescription.
	 */
	private static final String RESOURCE_ID = "Resource ID";
	private static final String FIELD_TITLE = "Name";
	private static final String FIELD_DESCRIPTION = "Description";
	
	private static final Logger logger = Logger.getLogger(DeckFetchService.class);
	/**
	 * Appended to a key to hold the raw Date next to the formatted string, e.g.
	 * "OPLC-Std:LCDueDate.timeStamp".
	 */
	private static final String DATE_SUFFIX = ".timeStamp"; 
	/**
	 * SimpleDateFormat is not thread-safe and this one is static, so formatDate and
	 * getDateIgnoreTime synchronize on it; its day-only pattern is also what strips the time of
	 * day.
	 */
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH);
	
	/**
	 * Upper bound on cards returned across all object types together, applied even when the
	 * configured maximum is larger.
	 */
	public static final int MAX_OBJECT_NUMBER = 50;
		
	/**
	 * Setter injection; the service is unusable until all three setters have been called.
	 */
	@Autowired
	public void setDeckConfigService(DeckConfigService configService) {
		this.configService = configService;
	}
	
	@Autowired
	public void setLifecycleService(LifecycleService lifecycleService) {
		this.lifecycleService = lifecycleService;
	}
			
	@Autowired
	public void setServiceHelper(IServiceHelper serviceHelper) {
		this.serviceHelper = serviceHelper;
	}
	
	/**
	 * Get records data, including record type data and cards data.
	 *
	 */
	public DeckCardData fetchCardData(HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Result holder filled at the end with cards, due-date config, labels and the total count.
		DeckCardData data = new DeckCardData();
		DeckConfig config = this.configService.getDeckConfig(request);
		List<String> objectTypes = config.getObjectTypes();
		// One map per record across all object types, in query order: types in config order, each
		// sorted by due date.
		List<Map<String, Object>> deck = new ArrayList<Map<String,Object>>();
		
		//Record type list
		Map<String, List<String>> objectTypeLabels = new HashMap<String, List<String>>();
		
		//Transition list
		Map<String, String> transitionLabels = new HashMap<String, String>();
		
		// Must run before buildFieldNameList and the sort order, both of which read the default
		// due-date field that this call fills in when it is empty.
		DeckDueDateGroupsConfig dueDateGroupsConfig = fetchDueDateGroupsConfig(config);
		// recordCount sums the total matches of every type, including rows not returned because of
		// the maximum.
		int recordCount = 0;
		boolean reachedMax = false;
		// With no object types configured the result carries empty cards and labels and a total of
		// zero.
		if (objectTypes != null) {
			IServiceFactory serviceFactory = this.serviceHelper.getServiceFactory(request, config);
			IMetaDataService md = serviceFactory.createMetaDataService();
			// A missing property counts as "true"; any text other than "true" (case ignored) turns
			// the filter off.
			boolean lifecycleObjectsOnly = Boolean.parseBoolean(config.getPropertyAsString("lifecycleObjectsOnly") == null ? "true" : config.getPropertyAsString("lifecycleObjectsOnly"));
			OpenpagesSession session = HttpContext.getOpenpagesSession(request);
			RepositoryService rs = session.getRepositoryService();
			MetaDataService ms = session.getMetaDataService();
			// Remaining row budget shared by all types, e.g. a configured maximum of 80 gives 50
			// and a maximum of 20 gives 20.
			int leftMax = Math.min(config.getMaxTodoObjects(), MAX_OBJECT_NUMBER);
			
			// Labels and transitions are collected for every type before the lifecycle check, so
			// skipped types still get labels.
			for (String objectType : objectTypes) {
				DeckObjectConfig objectConfig = config.getObjectConfigByType(objectType);
				List<String> objectTypeLabel = new ArrayList<String>();	
				// The label list holds singular then plural, or stays empty when no localized type
				// string exists.
				I18NContentTypeString ojbectNameString = I18NClient.getObjectTypeString(objectType, request);
				if (ojbectNameString != null) {
					objectTypeLabel.add(ojbectNameString.getSingularLabel());
					objectTypeLabel.add(ojbectNameString.getPluralLabel());
				}
				objectTypeLabels.put(objectType, objectTypeLabel);
				
				//Get transitions
				IFieldDefinition transitionField = getField(md, objectType, getLifeCycleFieldName(objectType, LC_TRANSITION));
				// Transition labels are keyed by enum name only, so a name shared by two types
				// keeps the label of the later type.
				if (transitionField != null) {
					List<IEnumValue> iEnumVals = transitionField.getEnumValues();
					if (iEnumVals != null) {
						for(IEnumValue iEnumVal: iEnumVals) {
							String transitionLabel = iEnumVal.getLocalizedLabel();
							transitionLabels.put(iEnumVal.getName(), transitionLabel);
						}
					}
				}
				
				// With lifecycleObjectsOnly on, types whose lifecycle is disabled are not queried
				// at all and add nothing to the total.
				if (lifecycleObjectsOnly && !objectConfig.getLifecycle().isEnabled()){
					continue;
				}
				ContentTypeId objectTypeId = ms.getContentTypeId(objectType);
				HierFindResourceOptions options = new HierFindResourceOptions();
				options.setCheckAclFor(1);
				options.setIncludeCustomProperties(true);
				// Once the budget is spent, later types still run a count-only query so
				// recordCount includes them. Example with maximum 50: type A matches 120 and
				// returns 50, leftMax becomes 0; type B then returns no rows but adds its full
				// match count.
				if (!reachedMax) {
					options.setIncludeTotalCount(true);
					options.setMaxResults(leftMax);
				} else {
					options.setReturnOnlyCounts(true);
					options.setMaxResults(0);
				}
				
				// The criteria is attached before addAdditionalCriteria fills it; the conditions
				// are appended to this same object, so the order does not matter.
				ContentTypeCriteria criteria = new ContentTypeCriteria(objectTypeId);
				options.addCriteria(criteria);
				addAdditionalCriteria(criteria, objectTypeId, null, request);
				if (!reachedMax) {
					// Rows are sorted on the configured due-date property; no sort is added for
					// count-only queries.
					QuerySortOrder sortOrder = new QuerySortOrder(objectTypeId, getDueDatePropertyTypeId(dueDateGroupsConfig, ms), 2);
					options.addSortOrder(sortOrder);
				}
				
				String fieldTitle = getFieldTitle(objectConfig);
				String fieldDescription = getFieldDescription(objectConfig);
				// Decides which keys each row map gets; lifecycle fields are included only when
				// the type's lifecycle is enabled.
				List<String> fieldNames = buildFieldNameList(objectConfig, objectType, fieldTitle, fieldDescription, dueDateGroupsConfig);
				try {					
					// A query failure of one type is logged in the catch below and the loop moves
					// on to the next type.
					List<Resource> resources = rs.findResources(options);
					if (!reachedMax) {
						for (Resource resource : resources) {
							Map<String, Object> rowMap = new HashMap<String, Object>();
							// Added to the list first and filled in place afterwards.
							deck.add(rowMap);
							buildRowMap(rowMap, md, objectType, objectConfig, fieldNames, resource, null, request);
							// Reads the raw date stored by buildRowMap under the due-date field
							// plus ".timeStamp"; a missing date yields the last group.
							rowMap.put("dueDateGroup", getDueDateGroup(dueDateGroupsConfig, (Timestamp) rowMap.get(dueDateGroupsConfig.getDefaultField()+DATE_SUFFIX)));
							// Runs after buildRowMap because it copies from the configured title
							// and description keys into "Name" and "Description".
							addTitleAndDescription(rowMap, fieldTitle, fieldDescription);
						}
						// Only rows actually returned are charged to the budget, e.g. 50 left and
						// 12 returned leaves 38 for the next type.
						leftMax -= resources.size();
					}
					// The cast relies on findResources returning a FindResourceList, whose total
					// counts all matches, not only the returned rows.
					int totalResultCount = ((FindResourceList)resources).getTotalResultCount();
					recordCount += totalResultCount;
				} catch (OpenpagesServiceException ex) {
					logger.error(objectType + " got exception to load data on home page.", ex);
				}
				// Checked after each type, so the switch to count-only queries happens at the
				// first type that exhausts the budget.
				if (leftMax <= 0) {
					reachedMax = true;
				}
			}
		}
		data.setCards(deck);
		data.setDueDateConfig(dueDateGroupsConfig);
		data.setObjectTypeLabels(objectTypeLabels);
		data.setTransitionLabels(transitionLabels);
		data.setTotalTodoObjectsNumber(recordCount);
		return data;
	}

	/**
	 * Add additional search query criteria
	 *	Conditions:
		1. Add lifecycle stage conditions
		2. Add assignee condition
		3. Add resource ID condition
	 *
	 */
	private void addAdditionalCriteria(ContentTypeCriteria criteria,
			ContentTypeId contentTypeId,
			Long[] resourceIds,
			HttpServletRequest request) throws Exception {
		// Appends to criteria either the assignee condition alone, or a group joining the
		// show-in-list stage conditions with the assignee condition; with resourceIds it also
		// appends an IN condition on Resource ID.
		ContentType contentType = MetadataCache.getContentType(contentTypeId);
		DeckConfig config = this.configService.getDeckConfig(request);
		OpenpagesSession session = HttpContext.getOpenpagesSession(request);
		MetaDataService ms = session.getMetaDataService();
		
		//Add additional criteria for the assignee
		IServiceFactory serviceFactory = this.serviceHelper.getServiceFactory(request, config);
		IMetaDataService md = serviceFactory.createMetaDataService();
		// The assignee condition compares the standard group's LCAssignee property with the
		// session's user name.
		String currentUser = session.getInfo().getUserName();
		ActorInGroupCondition assigneeCondition = new ActorInGroupCondition(
				ms.getPropertyTypeId(
						ms.getBundleTypeId(LC_STD_FIELD_GROUP), LC_ASSIGNEE), currentUser);
		
		// Stage enum values are indexed by name so the stage names in the deck config can be
		// matched to metadata values.
		IFieldDefinition stageField = getField(md, contentType.getName(), getLifeCycleFieldName(contentType.getName(), LC_STAGE));
		
		//stageFieldNameValueMap: <stage name, stage enum value (name, label etc.)>
		Map<String, IEnumValue> stageFieldNameValueMap = new HashMap<String, IEnumValue>();
		if (stageField != null) {
			List<IEnumValue> stageFieldEnums = stageField.getEnumValues();
			if (stageFieldEnums != null) {
				for (IEnumValue stageFieldEnum : stageFieldEnums) {
					stageFieldNameValueMap.put(stageFieldEnum.getName(), stageFieldEnum);
				}
			}
		}
		// Only stages whose config has showInList set contribute a condition.
		ArrayList<IEnumValue> stages = getShowInListStages(config, contentType.getName(), stageFieldNameValueMap);
		
		//Add stage conditions into one group condition
		Condition stageGroupCondition = null;
		// Each stage is matched by its enum index rather than its name.
		if (stages.size() > 0) {
			PropertyTypeId stageFieldTypeId = ms.getPropertyTypeId(
					ms.getBundleTypeId(getLifeCycleGroupName(contentType.getName())), LC_STAGE); 
			List<Condition> stageConditions = new ArrayList<Condition>();
			for (IEnumValue stage : stages) {
				//use stage index
				stageConditions.add(new SimpleCondition(stageFieldTypeId, 1, stage.getIndex()));
			}
			// A single stage condition is used as is; several are wrapped in one group before
			// being joined with the assignee condition.
			if (stageConditions.size() > 1) {
				ConditionGroup stageConditionGroup = new ConditionGroup();			
				stageConditionGroup.setConditions(stageConditions);
				stageConditionGroup.setAndOr(2); 
				stageGroupCondition = stageConditionGroup;
			} else {
				stageGroupCondition = stageConditions.get(0);
			}
		}
		if (stageGroupCondition != null) {
			ConditionGroup group = new ConditionGroup();
			group.addCondition(stageGroupCondition);
			group.addCondition(assigneeCondition);
			group.setAndOr(1);
			criteria.getConditions().add(group);
		} else {
			criteria.getConditions().add(assigneeCondition);
		}
		
		// fetchCardData passes null here; isObjectAccessibleOnCard passes a single id to test one
		// record.
		if (resourceIds != null) {
			PropertyType pt = null;
			pt = BundlePropertyUtil.getPropertyType(RESOURCE_ID, "Core Attributes", request);
			InCondition conditionResourceIds = new InCondition();
			conditionResourceIds.setAttribute(pt.getPropertyTypeId());
			for (int i = 0; i < resourceIds.length; i ++) {
				// Each id becomes a ResourceId value of the one IN condition, so several ids match
				// any of them.
				conditionResourceIds.addValue(new ResourceId(resourceIds[i]));
			}
		
			criteria.getConditions().add(conditionResourceIds);
		}
	}
	
	/**
	 * Get card detail data for one record. 
	 * If the record cannot be loaded and checkAccessible is false, only the
	 * empty assignee entries and the config are returned.
	 */
	public Map<String, Object> fetchCardDetailData(HttpServletRequest request, HttpServletResponse response, long objectId, boolean checkAccessible) throws Exception {
		
		// The detail map gets "config" in every case, including when the object could not be
		// loaded.
		DeckConfig config = this.configService.getDeckConfig(request);
		IServiceFactory serviceFactory = this.serviceHelper.getServiceFactory(request, config);
		IMetaDataService md = serviceFactory.createMetaDataService();
		
		Map<String, Object> rowMap = new HashMap<String, Object>();
		IGRCObject resource = null;
		// getGRCObject turns access denial into a SimpleException; with checkAccessible true any
		// load failure propagates, otherwise the map carries only a null assignee and an empty
		// display name.
		try {
			resource = getGRCObject(request, objectId);
		} catch (Exception e) {
			//Without the accessibility check, continue with an empty assignee.
			if (checkAccessible) {
				throw e;
			} else {
				rowMap.put(LC_ASSIGNEE_FIELD, null);
				rowMap.put(LC_ASSIGNEE_FIELD + ".displayName", "");
			}			
		}
		
		if (resource != null) {
			// The object's own type selects the deck object config, not a request parameter.
			String objectType = resource.getType().getName();
			DeckObjectConfig objectConfig = config.getObjectConfigByType(objectType);
			
			DeckDueDateGroupsConfig dueDateGroupsConfig = fetchDueDateGroupsConfig(config);
			String fieldTitle = getFieldTitle(objectConfig);
			String fieldDescription = getFieldDescription(objectConfig);
			List<String> fieldNames = buildFieldNameList(objectConfig, objectType, fieldTitle, fieldDescription, dueDateGroupsConfig);
			// Uses the IGRCObject path of buildRowMap, so enum fields get both a name value and a
			// localized ".label".
			buildRowMap(rowMap, md, objectType, objectConfig, fieldNames, null, resource, request);
			
			//Add record type display name
			I18NContentTypeString ojbectNameString = I18NClient.getObjectTypeString(objectType, request);
			if (ojbectNameString != null){
				rowMap.put("objectTypeLabel", ojbectNameString.getSingularLabel());
			}
			
			// Same grouping rule as the card list, based on the raw due date just stored in
			// rowMap.
			rowMap.put("dueDateGroup", getDueDateGroup(dueDateGroupsConfig, (Timestamp) rowMap.get(dueDateGroupsConfig.getDefaultField()+DATE_SUFFIX)));
			// Both calls below read entries buildRowMap wrote (due date, LCStage and its label),
			// so they must stay after it.
			buildActivityMap(rowMap, md, objectConfig, serviceFactory, resource, dueDateGroupsConfig, request);
			addLifecycleData(rowMap, serviceFactory, resource, request, response);
			addTitleAndDescription(rowMap, fieldTitle, fieldDescription);
		}
		
		rowMap.put("config", config);

		return rowMap;
	}
	
	private IGRCObject getGRCObject(HttpServletRequest request, long objectId) throws Exception {
		// Loads the object through the resource service; only AccessDeniedException is translated,
		// other failures propagate unchanged.
		DeckConfig config = this.configService.getDeckConfig(request);
		IServiceFactory serviceFactory = this.serviceHelper.getServiceFactory(request, config);
		IResourceService resourceService = serviceFactory.createResourceService();
		IGRCObject resource = null;
		try {
			resource = resourceService.getGRCObject(new Id(String.valueOf(objectId)));
		} catch (AccessDeniedException e) {
			IConfigurationService configService = serviceFactory.createConfigurationService();
			// The localized message for the resource key becomes the SimpleException text shown to
			// the caller.
			String accessDenied = serviceHelper.getLocalizedApplicationText(configService, "deck.exception.fetch.data.accessDenied");
			throw new SimpleException(accessDenied);
		}
		return resource;
	}

	/**
	 * Get object data by given field names. The Resource ID is stored under "id"
	 * and the lifecycle stage field under "LCStage".
	 *
	 */
	private void buildRowMap(Map<String, Object> rowMap, IMetaDataService md, String objectType, DeckObjectConfig objectConfig, List<String> fieldNames, Resource resource, IGRCObject grcObject, HttpServletRequest request) throws Exception {
		// Fields are read from grcObject when it is given (detail view), otherwise from resource
		// (list view); exactly one of them is expected to be non-null.
		rowMap.put("objectType", objectType);
		for (String fieldName : fieldNames) {
			Object value = null;
			Object label = null;
			try {
				IField field = null;
				if (grcObject != null) {
					// On the IGRCObject path value holds names and id strings, while label is set
					// only for enum fields, via strictForLabel.
					field = grcObject.getField(fieldName);
					value = getFieldValue(field, false, false);
					label = getFieldValue(field, true, true);
				} else {
					// Splits at the last colon, e.g. "OPLC-Std:LCDueDate" gives group "OPLC-Std"
					// and name "LCDueDate".
					if(fieldName.contains(":")) {
						int delimiterIndex = fieldName.lastIndexOf( ":" );
						String fieldGroup = fieldName.substring( 0 , delimiterIndex );
						String actualFieldName = fieldName.substring( delimiterIndex + 1 );
						Property property = resource.getProperty(fieldGroup, actualFieldName);
						if (property != null) {
							value = property.getValue();
							
							PropertyType propertyType = property.getPropertyType();
							// For data type 7 the property value is read as an integer, mapped to
							// its EnumVal name, and the localized label is looked up through the
							// field definition.
							if(propertyType.getDataType() == 7) {
								EnumType enumType = propertyType.getEnumType();
								int enumValInt = (Integer) property.getValue();
								EnumVal enumVal = enumType.getValueByValue(enumValInt);					
								value = enumVal.getName();
								if (md != null) {
									IFieldDefinition fieldDefinition = getField(md, objectType, fieldName);
									if (fieldDefinition != null) {
										IEnumValue iEnumVal = fieldDefinition.getEnumValue(enumVal.getName());
										if (iEnumVal != null) {
											label = iEnumVal.getLocalizedLabel();
										}
									}
								}
							} 
						} else {

							// A missing property leaves value null; the finally block still writes
							// the key.
							logger.error("Deck object - " + objectType + " - does not have " + fieldName + " field.");
						}
						
					} else if(RESOURCE_ID.equals(fieldName)) {
						// Only these three ungrouped names are read on the Resource path; any
						// other ungrouped name leaves value null.
						value = resource.getResourceId().toString();
					} else if(FIELD_TITLE.equals(fieldName)) {
						value = resource.getName(false);
					} else if(FIELD_DESCRIPTION.equals(fieldName)) {
						value = resource.getDescription();
					}
				}
			} catch (Exception e) {
				// Any read error stores an empty string for that field and the loop continues with
				// the next one.
				value = "";				
			} finally {
				// Key renaming: Resource ID becomes "id" and any field ending in ":LCStage"
				// becomes "LCStage", e.g. "OPLC-Issue:LCStage" is stored as "LCStage", so clients
				// find the stage under one key for every type.
				String name = fieldName;
				if (fieldName == RESOURCE_ID) {
					name = "id";
				} else if (fieldName.endsWith(":" + LC_STAGE)) {
					name = LC_STAGE;
				} else if (fieldName.equals(LC_ASSIGNEE_FIELD)) {
					// The assignee also gets a display-name entry generated from the raw stored
					// value.
					rowMap.put(LC_ASSIGNEE_FIELD + ".displayName", 
							DisplayNameGenerator.generateDisplayNameFromFieldValue((String)value, request));
				}
				
				// Dates are stored twice: as "yyyy/MM/dd" text under the key and as the raw Date
				// under key plus ".timeStamp", which getDueDateGroup later casts to Timestamp.
				if (value != null && value instanceof java.util.Date) {
					rowMap.put(name, formatDate(value));
					//Keep the raw date under a .timeStamp key
					rowMap.put(name + DATE_SUFFIX, value);
				} else {
					rowMap.put(name, value);						
				}
				
				// ".label" keys exist only when a localized enum label was found.
				if (label != null) {
					rowMap.put(name + ".label", label);
				}
			}
		}
	}
		
	private DeckQuestion buildDeckQuestion(IGRCObject resource, IFieldDefinition field, String displayType, boolean setValue, HttpServletRequest request) throws BundleTypeNotFoundException, Exception{
		// Builds a client question from a field definition; the question id is the field's id
		// string, which updateCardData later uses to find the field again.
		DeckQuestion q = new DeckQuestion();
		q.setId(field.getId().toString());
		q.setDescription(field.getLocalizedGuidance());
		q.setDisplayType(displayType);
		
		// Hidden enum values are left out; each option carries the localized label and the enum
		// index as its value.
		if (field.getEnumValues() != null) {
			List <IQuestionOption> options = new ArrayList<IQuestionOption>();			
			for (int i = 0; i < field.getEnumValues().size(); i++) {
				IEnumValue v = field.getEnumValues().get(i);
				if (!v.isHidden()) {
					IQuestionOption option = new DeckQuestionOptionImpl(v.getLocalizedLabel(), v.getIndex(), null,null,null);
					options.add(option);
				}
			}
			
			q.setOptions(options);
			// A field with exactly one visible option is flagged multi-valued.
			if (options.size() == 1) {
				q.setIsMultiValued(true);
			}
		}
		
		OpenpagesSession session = HttpContext.getOpenpagesSession(request);
		// The property type is looked up by the numeric field id; for data types 11 and 3 a
		// FieldBean is built to obtain the maximum text length.
		PropertyType propertyType = session.getMetaDataService().getPropertyType(new PropertyTypeId(Long.parseLong(field.getId().toString())));
		if(propertyType.getDataType() == 11 || propertyType.getDataType() == 3) {
			IMetaDataService md = this.serviceHelper.getServiceFactory(request, this.configService.getDeckConfig(request)).createMetaDataService();			
			String objectType = resource.getType().getName();
			FieldBean fieldBean = getFieldBean(md, objectType, displayType, field.getName(), request);
			FieldBeanUtil.addMaxFieldLengthInfoFieldBean(fieldBean, propertyType, request);
			q.setMaxLength(fieldBean.getMaxFieldLength());
		}
		q.setRequired(field.isRequired());
		// Enum answers are sent as a one-element array of the index string, e.g. a stored value
		// whose enum index is 2 becomes ["2"]; other values are sent unchanged.
		if (setValue) {
			Object value = getFieldValue(resource.getField(field.getName()), false, false);
			if (value != null) {
				if (field.getEnumValues() != null && field.getEnumValues().size() > 0) {
					q.setAnswer(new String[]{String.valueOf(field.getEnumValue((String) value).getIndex())});
				}else {
					q.setAnswer(value);
				}
			}
		}
		return q;
	}
	
	private List<String> buildFieldNameList(DeckObjectConfig objectConfig, String objectType, String fieldTitle, String fieldDescription, DeckDueDateGroupsConfig dueDateGroupsConfig) {
		// Base list is id, title field and description field; with the lifecycle enabled the due
		// date, stage and assignee follow, otherwise rows carry no due date and fall into the last
		// due-date group.
		List<String> fieldNames = new ArrayList<String>();
		fieldNames.add(RESOURCE_ID);
		fieldNames.add(fieldTitle);
		fieldNames.add(fieldDescription);
		if (objectConfig.getLifecycle().isEnabled()) {
			fieldNames.add(dueDateGroupsConfig.getDefaultField());
			fieldNames.add(getLifeCycleFieldName(objectType, LC_STAGE));
			fieldNames.add(LC_ASSIGNEE_FIELD);
		}

		return fieldNames;
	}
	
	private String getFieldDescription(DeckObjectConfig objectConfig) {
		// The configured description field wins; otherwise the standard "Description" is read.
		return objectConfig.getFieldDesc() != null ? objectConfig.getFieldDesc() : FIELD_DESCRIPTION;
	}
	
	private String getFieldTitle(DeckObjectConfig objectConfig) {
		// The configured title field wins; otherwise the standard "Name" is read.
		return objectConfig.getFieldTitle() != null ? objectConfig.getFieldTitle() : FIELD_TITLE;
	}
	/**
	 * Get raw data of field, used to fill out "actionQuestions"
	 *
	 */
	private Object getFieldValue(IField field) {
		// Returns labels for enum values and id strings for Id values; getQuestionFieldList
		// compares rule values against this, so rules are written with localized labels.
		return getFieldValue(field, true, false);
	}
	
	/**
	 * Get raw data of field, used to send to client
	 *
	 */
	private Object getFieldValue(IField field, boolean forLabel, boolean strictForLabel) {
		// With strictForLabel only enum values survive, as localized labels, and everything else
		// becomes null; otherwise Id becomes its string, enum becomes label or name by forLabel,
		// and other values pass through.
		Object value = this.serviceHelper.getFieldValue(field);
		if (value == null) {
			return null;
		}
		if (strictForLabel) {
			if (value instanceof IEnumValue) {
				value = ((IEnumValue) value).getLocalizedLabel();
			} else {
				value = null;
			}
		} else {
			if (value instanceof Id) {
				value = ((Id) value).toString();
			} else if (value instanceof IEnumValue) {
				if (forLabel) {
					value = ((IEnumValue) value).getLocalizedLabel();
				} else {
					value = ((IEnumValue) value).getName();
				}
			}
		}
		return value;
	}
	
	/**
	 * Build field bean for a field
	 *
	 */
	private FieldBean getFieldBean(IMetaDataService md, String objectType, String displayType, String fieldName, HttpServletRequest request) throws OpenpagesSessionException, OpenpagesServiceException, PropertyTypeNotFoundException, BundleTypeNotFoundException, Exception{
		// Resolves the type and field metadata, then lets FieldBeanUtil build the bean from the
		// content type, the field's bundle and its property type.
		ITypeDefinition typeDef = md.getType(objectType);
		IFieldDefinition field = getField(md, objectType, fieldName);
		OpenpagesSession session = HttpContext.getOpenpagesSession(request);
		
		FieldBean fieldBean = new FieldBean();
		PropertyType propertyType = session.getMetaDataService().getPropertyType(new PropertyTypeId(Long.parseLong(field.getId().toString())));
		// The bundle name is taken from the full "group:name" field name.
		BundleType bundleType = session.getMetaDataService().getBundleType(Helper.getBundleName(fieldName));
		ContentTypeId contentTypeId = new ContentTypeId(Long.parseLong(typeDef.getId().toString()));
		fieldBean = FieldBeanUtil.propertyToFieldBean(contentTypeId, bundleType, propertyType, request);
		fieldBean.setDisplayType(displayType);
		
		return fieldBean;
	}

	/**
	 * Fetch data for widget in detail page.
	 * Return widget title and data.
	 */
	public Map<String, Object> fetchCardDetailWidgetData(HttpServletRequest request, HttpServletResponse response, Map<String, String> queryParams) throws Exception {
		//Get the object type
		String objectType = queryParams.get("objectType");
		
		// objectType and widgetName come from the query parameters; the named widget does its own
		// data loading.
		DeckConfig config = this.configService.getDeckConfig(request);
		DeckObjectConfig objectConfig = config.getObjectConfigByType(objectType);
		
		//Get the widget name and fetch data
		String widgetName = queryParams.get("widgetName");
		DeckWidget widget = objectConfig.getWidget(widgetName);
		if (widget == null) {
			// An unknown widget name for the type is reported as an exception naming both values.
			throw new Exception("There is no widget with name " + widgetName + " for object type "	+ objectType);
		} else {
			
			//Fetch data based on different widget types, getting data should be taken care by their own widget service.
			Map<String,Object> data = widget.fetchData(request, response, queryParams);
			
			// Put resource bundle text (based on the title resource id) into the result Map
			if (widget.getTitle() != null) {
				IServiceFactory serviceFactory = serviceHelper.getServiceFactory(request,this.configService.getDeckConfig(request));
				IConfigurationService configService = serviceFactory.createConfigurationService();				
				// The widget's title is a resource key; its localized text is added to the
				// widget's map under "title".
				data.put("title", serviceHelper.getLocalizedApplicationText(configService,widget.getTitle()));
			}
			
			return data;
        }
    }
	
	/**
	 * Question shape sent to the client for action questions; the annotated fields are left out of
	 * the JSON while null.
	 */
	public static class DeckQuestion extends Question {
		@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL) //Suppresses null field in json
		private Object requiredValue; //Used in question dependency to set information of required value
		
		@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL) //Suppresses null field in json
		private Integer maxLength; //Used for max text length for text type field
		
		@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL) //Suppresses null field in json
		private Boolean required;
		
		@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL) //Suppresses null field in json
		private Boolean forceRequired;

		public Object getRequiredValue() {
			return requiredValue;
		}

		public void setRequiredValue(Object requiredValue) {
			this.requiredValue = requiredValue;
		}

		public Integer getMaxLength() {
			return maxLength;
		}

		public void setMaxLength(Integer maxLength) {
			this.maxLength = maxLength;
		}

		public Boolean getRequired() {
			return required;
		}

		public Boolean getForceRequired() {
			return forceRequired;
		}

		/**
		 * Passing true also sets forceRequired; passing false leaves forceRequired as it was, null
		 * for a new question.
		 */
		public void setRequired(Boolean required) {
			this.required = required;
			
			if (required) {
				forceRequired = true;
			}
		}
	}
	
	/**
	 * Fetches data for DeckDueDateGroupsConfig instance
	 *
	 */
	private DeckDueDateGroupsConfig fetchDueDateGroupsConfig(DeckConfig config) throws Exception {
		// Changes the config's due-date group in place, so the default field stays set for every
		// later reader of the same config object.
		DeckDueDateGroupsConfig dueDateGroup = config.getDueDateGroup();
		String dueDateField = dueDateGroup.getDefaultField();
		if (dueDateField == null || dueDateField.length() == 0) {
			//OPLC-Std:LCDueDate
			dueDateGroup.setDefaultField(LC_DUEDATE_FIELD);
		}
		return dueDateGroup;
	}
	
	public void updateCardData(HttpServletRequest request, HttpServletResponse response, long id, Map<String, Object> data) throws Exception {
		// Order: load, verify client state, apply transition, write answers, save once at the end.
		IServiceFactory serviceFactory = this.serviceHelper.getServiceFactory(request, this.configService.getDeckConfig(request));
		IResourceService resourceService = serviceFactory.createResourceService();
		IGRCObject resource = resourceService.getGRCObject(new Id(String.valueOf(id)));
		
		String actionType = (String) data.get("actionType");
		String clientStageLocalizedLabel = (String) data.get("lcStageLabel");
		//Check if the data on the client side is valid, if not then don't save the data.
		if (!isObjectUpToDate(request, response, id, actionType, clientStageLocalizedLabel, resource)) {
			ArgumentList params = new ArgumentList(new Object[]{
					resource.getName(),
					resource.getLastModifiedBy(),
					resource.getId()});
			// The exception carries the object's name, last modifier and id as arguments.
			throw new NotUpToDateException(-20, params);
		}
		
		//Update LC transition
		Map<String, Object> transitionData = new HashMap<String, Object>();
		transitionData.put("transition", actionType);
		// The transition is applied before answers are written to the same resource object.
		lifecycleService.updateTransition(request, resource, transitionData);
		
		//Iterate the action question lists and find resource property types to save
		if (data.get("actionQuestions") != null) {
			List<Map<String, Object>> actionQuestions = (List<Map<String, Object>>) data.get("actionQuestions");
			for	(Map<String, Object> actionQuestion : actionQuestions) {
				if (actionQuestion.containsKey("answer")) {
					// Radio/checkbox answers hold enum index strings; a null answer clears the
					// field.
					if(actionQuestion.get("displayType").equals("Radio Button/Checkbox")) {
						List<Map<String, Object>> options = (List<Map<String, Object>>) actionQuestion.get("options");
						if (options != null) {
							IField enumField = resource.getField(new Id((String) actionQuestion.get("id")));
							IFieldDefinition fieldDefinition = enumField.getFieldDefinition();
							if(actionQuestion.get("answer") == null) {
								//Two scenarios: 1. user unchecks a checkbox  2. user doesn't select anything in a radio button group
								ResourceUtil.setFieldValue(enumField, null);
								continue;  	
							}
							
							// The answer is normalized to a list of strings and compared with each
							// enum index; the first matching value is written as its localized
							// label (wrapped in an array for multi-enum fields), and the loop
							// stops there.
							for (IEnumValue v : fieldDefinition.getEnumValues()) {
								List<String> answerValues = new ArrayList<String>();
								if (actionQuestion.get("answer") instanceof List) {
									answerValues.addAll((List<String>)actionQuestion.get("answer"));
								} else if (actionQuestion.get("answer") instanceof String) {
									answerValues.add((String)actionQuestion.get("answer"));
								}
								if (answerValues.contains(String.valueOf(v.getIndex()))) {
									if (enumField instanceof IMultiEnumField) {
										String[] values = {v.getLocalizedLabel()};
										ResourceUtil.setFieldValue(enumField, values);
									} else {
										ResourceUtil.setFieldValue(enumField, v.getLocalizedLabel());
									}
									break;
								}
							}
						}
						// Skips the text handling below for radio/checkbox questions, including
						// those without options.
						continue;
					}
					
					// Text answers are written unchanged to the string field with the question's
					// id.
					if (actionQuestion.get("displayType").equals("Text Area")
							|| actionQuestion.get("displayType").equals("Text")) {
						IStringField stringField = (IStringField) resource.getField(new Id((String) actionQuestion.get("id")));
						ResourceUtil.setFieldValue(stringField, actionQuestion.get("answer"));
					}
				}
			}
		}
		resourceService.saveResource(resource);
	}
	
	/**
	 * 
	 * To see if a object with Id objectId is still accessible with the new query
	 */
	public boolean isObjectAccessibleOnCard(HttpServletRequest request, HttpServletResponse response, long objectId) throws Exception {
		// Reports whether the object still matches the deck query: same stage and assignee
		// conditions, restricted to this id.
		boolean isAccessible = false;
		// Access denial surfaces as the SimpleException thrown by getGRCObject.
		IGRCObject resource = getGRCObject(request, objectId);
		
		if(resource != null) {
			OpenpagesSession session = HttpContext.getOpenpagesSession(request);
			MetaDataService ms = session.getMetaDataService();
			ContentTypeId objectTypeId = ms.getContentTypeId(resource.getType().getName());
			QueryDefinition queryDef = FilterUtil.buildQueryDefinition(request, null, null, 2, 
					null, null, "true", objectTypeId, null, 0, 1, true, true, null);
			// The criteria for this type inside the built query definition is extended in place
			// with the deck conditions and the single id.
			addAdditionalCriteria(((HierFindResourceOptions)queryDef.getOptions()).getCriteria(objectTypeId), objectTypeId, new Long[]{objectId}, request);
			SearchService searchService = HttpContext.getSearchService(request);
			List<Resource> resources = searchService.executeQuery(queryDef);
			// Any returned row means the object still belongs on the deck.
			if(resources != null && resources.size() > 0) {
				isAccessible = true;
			}
		}
		return isAccessible;
	}	

	/**
	 * Make technical checks to ensure database and UI view match.
	 *
	 * isValid is true only if below condition succeeds:
	 * 		1. Current logged in user is assignee
	 * 		2. Lifecycle stage in client matches the one in database
	 */
	private boolean isObjectUpToDate(HttpServletRequest request, HttpServletResponse response, long id, String actionType, String clientStageLocalizedLabel, IGRCObject resource) throws Exception {
		boolean isValid = false;
		
		// The current lifecycle supplies the stage name the client label is compared with.
		Lifecycle lifecycle = this.lifecycleService.getLifecycleForObject(request, response, String.valueOf(id));
		
		// Both checks must pass: the current user is in the stored assignee value, and the client
		// stage label equals the current stage name.
		if(LifecycleService.isCurrentUserAssignee((IStringField)resource.getField(LC_ASSIGNEE_FIELD), request) && clientStageLocalizedLabel.equals(lifecycle.getStageName())) { 
			isValid = true;
		}
		
		return isValid;
	}
	
	private void addLifecycleData(Map<String, Object> rowMap, IServiceFactory serviceFactory, IGRCObject resource, HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Every transition of the current lifecycle becomes an action with name and label,
		// whatever the config says.
		List<Map<String, Object>> actions = new ArrayList<Map<String, Object>>();
		String objectType = resource.getType().getName();
		DeckObjectConfig objectConfig = configService.getDeckConfig(request).getObjectConfigByType(resource.getType().getName());
		
		//Fetch stage map
		Map<String, DeckObjectLifecycleStageConfig> stageMap = objectConfig.getLifecycle().getStageMap();
		String lcStage = rowMap.get(LC_STAGE) != null ? (String)rowMap.get(LC_STAGE) : null;
		String lcStageLocalizedLabel = rowMap.get(LC_STAGE + ".label") != null ? (String)rowMap.get(LC_STAGE + ".label") : null;
		Lifecycle lifecycle = this.lifecycleService.getLifecycleForObject(request, response, resource.getId().toString());
		
		// requiresValidation is added only when the config has this stage and this transition; a
		// configured entry with no value gives false.
		for (Transition transition : lifecycle.getTransitions()) {
			Map<String, Object> action = new HashMap<String, Object>();
			action.put("name", transition.getName());
			action.put("label", transition.getLabel());
			
			//Need to validate on client data if 
			//1. LC stage exists in stage map in config file
			//2. Transitions map exists in stage map in config file
			//3. The active Transition exists in transition map in config file
			
			if (lcStage != null && stageMap.get(lcStage) != null) {
				Map<String, DeckObjectStageTransitionConfig> transitionMap = stageMap.get(lcStage).getTransitionMap();
				if (transitionMap != null && transitionMap.get(transition.getName()) != null) {
					action.put("requiresValidation", transitionMap.get(transition.getName()).getRequiresValidation() != null ? transitionMap.get(transition.getName()).getRequiresValidation() : false);
				} 
			}
			actions.add(action);
		}
		
		List<DeckQuestion> actionQuestions = new ArrayList<DeckQuestion>();
		IMetaDataService md = serviceFactory.createMetaDataService();
		
		//Need to validate lifecycle stage from client to make sure it matches real one
		if (lcStage != null &&
			lcStageLocalizedLabel != null &&
			lcStageLocalizedLabel.equals(lifecycle.getStageName()) &&
			stageMap.get(lcStage) != null) {
			List<DeckFieldObject> configActionQuestionFields = getQuestionFieldList(lcStage, resource, request);
			if (configActionQuestionFields != null && configActionQuestionFields.size() > 0 ) {
				List<QuestionDependencyUtil.ControllingField> actionQuestionDependencies = new ArrayList<QuestionDependencyUtil.ControllingField>();
				for (DeckFieldObject configActionQuestionField : configActionQuestionFields) {
					IFieldDefinition field = getField(md, objectType, configActionQuestionField.getSystemName());
					if (field != null) {
						DeckQuestion q = buildDeckQuestion(resource, field, configActionQuestionField.getDisplayType(), true, request);
						// A required value naming an enum value is sent as an index array, in the
						// same form as answers; anything else is sent as configured.
						if (configActionQuestionField.getRequiredValue() != null) {
							if (field.getEnumValue(configActionQuestionField.getRequiredValue()) != null &&
								field.getEnumValues() != null && field.getEnumValues().size() > 0 ) {
								q.setRequiredValue(new String[]{String.valueOf(field.getEnumValue(configActionQuestionField.getRequiredValue()).getIndex())});
							} else {
								q.setRequiredValue(configActionQuestionField.getRequiredValue());
							}
						}
						actionQuestions.add(q);
						// Visibility and requiredness dependencies of every question are flattened
						// into one list sent as "actionQuestionDependencies".
						if (field.getDependencies() != null && field.getDependencies().size() > 0) {
							resolveFieldDependencies(field, actionQuestionDependencies);
						}
					}
				}
				if (actionQuestionDependencies.size() > 0) {
					rowMap.put("actionQuestionDependencies", actionQuestionDependencies);
				}
			}
		}
		
		//Final comment field, need to check if there is an OPLC-Std:LCComment field in fields list, 
		//if existed, update title, description and set the answer to null, not showing any data.
		//If not existed, create one comment question with title, description and set the answer to null, not showing any data.
		IFieldDefinition commentField = getField(md, objectType, LC_COMMENT_FIELD);
		boolean commentFieldAdded = false;
		for (DeckQuestion q: actionQuestions) {
			if (commentField != null && q.getId().toString().equals(commentField.getId().toString())) {
				setCommentQuestionProperties(serviceFactory, q);
				commentFieldAdded = true;
				break;
			}
		}
		if (commentField != null && !commentFieldAdded) {
			// Built without a current value so the comment box always starts empty.
			DeckQuestion q = buildDeckQuestion(resource, commentField, "Text Area", false, request);
			setCommentQuestionProperties(serviceFactory, q);
			actionQuestions.add(q);
		}
		// "actionQuestions" is omitted when there are none, while "actions" is always present.
		if (actionQuestions.size() > 0) {
			rowMap.put("actionQuestions", actionQuestions);
		} 
		
		rowMap.put("actions", actions);
	}
	
	private void setCommentQuestionProperties(IServiceFactory serviceFactory, DeckQuestion q) {
		// Overwrites the comment question's title and description with localized texts and clears
		// any answer.
		IConfigurationService configService = serviceFactory.createConfigurationService();
		q.setTitle(serviceHelper.getLocalizedApplicationText(configService, "deck.label.question.final.comments.title"));
		q.setDescription(serviceHelper.getLocalizedApplicationText(configService,"com.label.comment"));
		q.setAnswer(null);
	}
	
	private void addTitleAndDescription(Map<String, Object> rowMap, String fieldTitle, String fieldDescription) {
		// Title is cut at the first ".txt", e.g. "Report.txt" becomes "Report" and "a.txt.b"
		// becomes "a"; a title without it is copied unchanged.
		String fieldTitleValue = rowMap.get(fieldTitle) != null && ((String)rowMap.get(fieldTitle)).contains(".txt") ? ((String)rowMap.get(fieldTitle)).substring(0, ((String)rowMap.get(fieldTitle)).indexOf(".txt")) : ((String)rowMap.get(fieldTitle));
		rowMap.put(FIELD_TITLE, fieldTitleValue);
		// Description is copied from the configured description key, null when absent.
		rowMap.put(FIELD_DESCRIPTION, rowMap.get(fieldDescription));
	}

	// based on the rules defined in the deck config, pick the fields defined for the matching rule
	private List<DeckFieldObject> getQuestionFieldList(String lcStage, IGRCObject resource, HttpServletRequest request) throws Exception {
		// Returns null when the type or stage is not configured or the stage has no question
		// lists.
		List<DeckFieldObject> questionFieldList = null;
		//Get the fields from the deck config file
		DeckObjectConfig objectConfig = configService.getDeckConfig(request).getObjectConfigByType(resource.getType().getName());
		if (objectConfig != null) {
			//Fetch stage map
			Map<String, DeckObjectLifecycleStageConfig> stageMap = objectConfig.getLifecycle().getStageMap();
			if (stageMap.get(lcStage) != null && stageMap.get(lcStage).getQuestionFieldLists() != null) {
				for (int i = 0; i < stageMap.get(lcStage).getQuestionFieldLists().size(); i++) {
					DeckObjectStageQuestionFieldList fl = stageMap.get(lcStage).getQuestionFieldLists().get(i);
					// A "default" list is taken but the loop continues, so a later matching rule
					// replaces it; a later "default" also replaces an earlier one.
					if (fl.getRule() != null && fl.getRule().equals("default")) {
						questionFieldList = fl.getFields();
					} else if (fl.getRule() != null) {
						// Other rules have the form "field==value"; the first rule whose field
						// value (localized label for enums) equals the value wins and stops the
						// loop.
						String[] ruleTokens = fl.getRule().split("==");
						if (ruleTokens.length == 2) {
							Object value = getFieldValue(resource.getField(ruleTokens[0].trim()));
							if (value != null && ruleTokens[1].trim().equals(value)) {
								questionFieldList = fl.getFields();
								break;
							}
						} else {
							// Rules with no "==" or with more than one are logged and ignored.
							logger.error("Invalid rule - " + fl.getRule() + " - for " + lcStage + " LC stage.");
						}
					}
				}
			}
		}
		return questionFieldList;
	}
	
	/**
	 * Inner class (not static) describing one question in a dependency: controlling entries keep
	 * only the id, dependent entries also carry dependencies.
	 */
	public class DeckControllingField extends QuestionDependencyUtil.ControllingField {
		public String propertyTypeId;
		public List<DeckDependency> dependencies;
		
		public DeckControllingField(String questionId, boolean isControllingField) {
			super(questionId, isControllingField);
			// propertyTypeId repeats the question id so the client can read it under that name.
			this.propertyTypeId = questionId;
		}
		
		public String getPropertyTypeId() {
			return propertyTypeId;
		}
	}
	
	/**
	 * Controller entry of a dependency; its values map, filled in resolveFieldDependencies, holds
	 * the enum index strings that trigger the dependency.
	 */
	public static class DeckDependencyController extends QuestionDependencyUtil.Controller {
		public String propertyTypeId;
		
		public DeckDependencyController(String questionId) {
			super(questionId);
			this.propertyTypeId = questionId;
		}
		
		public DeckDependencyController(DeckDependencyController source) {
			// Copies only the question id; the source's values map is not carried over.
			this(source.questionId);
		}
		
		public String getPropertyTypeId() {
			return propertyTypeId;
		}
	}
	
	/**
	 * One dependency of a question with the controllers that drive it; type decides the behavior
	 * string sent to the client.
	 */
	public static class DeckDependency extends QuestionDependencyUtil.Dependency {
		public List<DeckDependencyController> controllers;
		private FieldDependencyType type;
		
		public DeckDependency(FieldDependencyType type) {
			this.type = type;
		}
		
		/**
		 * Copy with a new type; controllers are copied one by one through the controller copy
		 * constructor.
		 */
		DeckDependency(DeckDependency source, FieldDependencyType type) {
			this.type = type;
			if (source.controllers != null) {
				this.controllers = new ArrayList<DeckDependencyController>(source.controllers.size());
				for (DeckDependencyController c : source.controllers) {
					this.controllers.add(new DeckDependencyController(c));
				}
			}
		}
		
		public String getBehavior() {
			// Requiredness dependencies report "required"; every other type reports "visible".
			String behavior = "visible";
			if(type == FieldDependencyType.REQUIREDNESS) {
				behavior = "required";
			}

			return behavior;
		}
	}
	
	/**
	 * For each visibility or requiredness dependency, adds one controlling entry per controller
	 * field and then one dependent entry for this field holding a single DeckDependency.
	 */
	private void resolveFieldDependencies(IFieldDefinition field, List<QuestionDependencyUtil.ControllingField> dependencies) {
		//resolve visibility and requiredness dependencies
		for (IFieldDependency dependency : field.getDependencies()) {
			if (dependency.getDependencyType() == FieldDependencyType.VISIBILITY || dependency.getDependencyType() == FieldDependencyType.REQUIREDNESS) {
				List<DeckDependencyController> controllers = new ArrayList<DeckDependencyController>();
				for (IControllerFieldMap controller : dependency.getControllers()) {
					DeckControllingField controllingField = new DeckControllingField(controller.getControllerField().getId().toString(), true);
					// Controllers are added each time they appear, so a controller shared by
					// several questions appears several times.
					dependencies.add(controllingField);
					
					DeckDependencyController c = new DeckDependencyController(controllingField.propertyTypeId.toString());
					// Controller values are stored as labels in metadata and are translated to
					// enum indexes, e.g. value "Yes" with index 1 gives values {"1": true}; labels
					// with no matching enum value are dropped.
					for (String value : controller.getControllerValues()) {
						for (int i = 0; i < controller.getControllerField().getEnumValues().size(); i++) {
							IEnumValue v = controller.getControllerField().getEnumValues().get(i);
							if (v.getLocalizedLabel().equals(value)) {
								c.values.put(String.valueOf(v.getIndex()), true);
							}
						}
					}
					controllers.add(c);
				}
				
				DeckControllingField controllingField = new DeckControllingField(field.getId().toString(), false);
				DeckDependency dep = new DeckDependency(dependency.getDependencyType());
				dep.controllers = controllers;
				controllingField.dependencies = new ArrayList<DeckDependency>(Collections.singleton(dep));
				dependencies.add(controllingField);
			}
		}
	}
	
	/**
	 * Build the activity stream (creation, audit log entries and due entry) of the object.
	 */
	private void buildActivityMap(Map<String, Object> rowMap, IMetaDataService md, DeckObjectConfig objectConfig, IServiceFactory serviceFactory, IGRCObject resource, DeckDueDateGroupsConfig dueDateGroupsConfig, HttpServletRequest request) {
		// Stream order: a creation entry first, then audit entries in the order the audit service
		// returns them, then a "due" entry last.
		String objectType = resource.getType().getName();
		IAuditService auditService = serviceFactory.createAuditService();
        List<Map<String, Object>> activities = new ArrayList<Map<String,Object>>();
        Map<String, Object> activity = new HashMap<String, Object>();
        //Put objectType into activity for build the activity text
        activity.put("ObjectType", resource.getType().getLocalizedLabel());
        // Creator name comes from getUserName, date as formatted text plus raw Date under the
        // ".timeStamp" key used for merging below.
        activity.put("User", getUserName(request, resource.getCreator()));
        activity.put("Date", formatDate(new Date(resource.getCreationDate().getTime())));
        //put timestamp
        activity.put("Date" + DATE_SUFFIX, new Date(resource.getCreationDate().getTime()));
        activity.put("type", "creation");
        activities.add(activity);
        
		// The audit query is limited to assignee, comment, stage and status fields that exist for
		// this type.
		AuditLogFilter auditLogFilter = new AuditLogFilter();
	    List<IFieldDefinition> fieldDefinitionsList = new ArrayList<IFieldDefinition>();
	    
	    // Add Fields that need to be included in the audit history
	    String[] fieldNames = new String[]{
	    	LC_ASSIGNEE_FIELD,
	    	LC_COMMENT_FIELD, 
	    	getLifeCycleFieldName(objectType, LC_STAGE), 
	    	getLifeCycleFieldName(objectType, LC_STATUS)
		};
	    
	    for (String fieldName: fieldNames) {
	        IFieldDefinition fieldDefinition = getField(md, objectType, fieldName);
	        if (fieldDefinition != null) {
	        	fieldDefinitionsList.add(fieldDefinition);
	        }
	    }

	    IFieldDefinition[] fieldDefinitions = new IFieldDefinition[fieldDefinitionsList.size()];
        fieldDefinitions = fieldDefinitionsList.toArray(fieldDefinitions);
        //fieldDefinitions needed for filtering the audit entries.
        auditLogFilter.setFieldFilters(fieldDefinitions);
        
        //preparing label mappings
        Map<String, String> statusFieldNameLabelMap = getFieldNameLabelMap(objectType, md, getLifeCycleFieldName(objectType, LC_STATUS));
        Map<String, String> stageFieldNameLabelMap = getFieldNameLabelMap(objectType, md, getLifeCycleFieldName(objectType, LC_STAGE));
        ISecurityService security = serviceFactory.createSecurityService();
        List<IAuditLog> auditLogs = auditService.getFieldAuditLog(resource.getId(), auditLogFilter);
        for (Object auditLogObject : auditLogs) {
        	FieldAuditLog fieldAuditLog = (FieldAuditLog)auditLogObject;
        	Map<String, Object> activityLog = new HashMap<String, Object>();
        	String field = fieldAuditLog.getName();
        	Date date = fieldAuditLog.modifiedDate();
        	
        	// An audit entry whose date equals an existing activity's raw date is merged into that
        	// activity instead of making a new one, so changes saved together, or made at creation
        	// time, show as one entry.
        	boolean newRecord = true;
        	for (Object eActivityObject: activities) {
        		Map<String, Object> eActivity = (Map<String, Object>) eActivityObject;
        		Date time = (Date) eActivity.get("Date" + DATE_SUFFIX);
        		if (date.equals(time)) {
        			if (LC_ASSIGNEE.equals(field)) {
        				String assigneeValue = (String) fieldAuditLog.newValue();
        				if(assigneeValue != null) {
	        				// A value starting with "$;" lists several actors and is resolved name
	        				// by name; otherwise one user or group is resolved.
	        				if (assigneeValue.startsWith("$;")) {
	        					assigneeValue = getMultipleAssigneeNames(request, security, assigneeValue);
	        				} else {
	        					assigneeValue = getActorName(request, security, assigneeValue);
	        				}
	        				eActivity.put(field, assigneeValue);
        				}
        			} else if (LC_STATUS.equals(field)) {
        				// Status entries carry the new label plus the old value and its label,
        				// with an empty string when the old value has no label.
        				eActivity.put(field+".label", statusFieldNameLabelMap.get(fieldAuditLog.newValue()));
        				eActivity.put(field + ".oldValue", fieldAuditLog.getOldValue());
        				eActivity.put(field + ".oldValue.label", statusFieldNameLabelMap.get(fieldAuditLog.getOldValue())==null ? "" : statusFieldNameLabelMap.get(fieldAuditLog.getOldValue()));
        			} else if (LC_STAGE.equals(field)) {
        				eActivity.put(field+".label", stageFieldNameLabelMap.get(fieldAuditLog.newValue()));
        			} else if (LC_COMMENT.equals(field)) {
        				eActivity.put(field, fieldAuditLog.newValue());
        			} 
        			newRecord = false;
        		}
        	}
        	//Add a new activity if no existing one has the same date
        	if (newRecord) {
        		activityLog.put("User", getUserName(request, fieldAuditLog.modifiedBy()));
        		activityLog.put("Date", formatDate(fieldAuditLog.modifiedDate()));
        		activityLog.put("Date" + DATE_SUFFIX, fieldAuditLog.modifiedDate());
        		//Put objectType into activityLog for build the activity text
        		activityLog.put("ObjectType", resource.getType().getLocalizedLabel());

            	if (LC_ASSIGNEE.equals(field)) {
            		String assigneeValue = (String) fieldAuditLog.newValue();
        			 // Assignee values are resolved to display names only when StringUtil.isGood
        			 // accepts them; otherwise the raw value is kept.
        			 if (StringUtil.isGood(assigneeValue)) {
        				 if (assigneeValue.startsWith("$;")) {
        					 assigneeValue = getMultipleAssigneeNames(request, security, assigneeValue);
        				 } else {
        					 assigneeValue = getActorName(request, security, assigneeValue);
        				 }
        			 }
        			 activityLog.put(field, assigneeValue);
        		} else {
        			activityLog.put(field, fieldAuditLog.newValue());
        		}     	
            	
            	if (LC_STATUS.equals(field)) {
            		activityLog.put(field+".label", statusFieldNameLabelMap.get(fieldAuditLog.newValue()));
            		activityLog.put(field + ".oldValue", fieldAuditLog.getOldValue());
            		activityLog.put(field + ".oldValue.label", statusFieldNameLabelMap.get(fieldAuditLog.getOldValue())==null ? "" : statusFieldNameLabelMap.get(fieldAuditLog.getOldValue()));
            	} else if (LC_STAGE.equals(field)) {
            		activityLog.put(field+".label", stageFieldNameLabelMap.get(fieldAuditLog.newValue()));
            	}
            	activityLog.put("type", "log");
            	activities.add(activityLog);
        	}
    	}
        
        // The "due" entry takes the due date text and raw date from rowMap and the current
        // assignee names from the object itself.
        Map<String, Object> due = new HashMap<String, Object>();
        String dueDateField = dueDateGroupsConfig.getDefaultField();
        due.put("Date", rowMap.get(dueDateField));
        due.put("Date" + DATE_SUFFIX, rowMap.get(dueDateField+DATE_SUFFIX));
        String assigneeFieldName = LC_ASSIGNEE_FIELD;
	    IField assigneeField = resource.getField(assigneeFieldName);
	    String userName = (String) this.serviceHelper.getFieldValue(assigneeField);
	    if(userName != null){
	    	if (userName.startsWith("$;")) {
	    		due.put("User", getMultipleAssigneeNames(request, security, userName));
	    	} else {
	    		due.put("User", getActorName(request, security, userName));
	    	}
	    }
        due.put(LC_STAGE, rowMap.get(LC_STAGE));
        due.put(LC_STAGE+".label", rowMap.get(LC_STAGE+".label"));
        due.put("type", "due");
        activities.add(due);
        
        rowMap.put("activityStream", activities);
    }
	
	/**
	 * Map enum value names of a field to their localized labels.
	 */	
	private Map<String, String> getFieldNameLabelMap(String objectType, IMetaDataService md, String fieldName) {
        // Returns an empty map when the field is not defined for the type, so lookups just yield
        // null.
        Map<String, String> fieldNameLabelMap = new HashMap<String, String>();
        IFieldDefinition fieldDefinition = getField(md, objectType, fieldName);
		if (fieldDefinition == null) {
			return fieldNameLabelMap;
		}
		List<IEnumValue> enumVals = fieldDefinition.getEnumValues();
		for(IEnumValue enumVal : enumVals) {
			String label = enumVal.getLocalizedLabel();
			String name = enumVal.getName();
			fieldNameLabelMap.put(name, label);
		}
		return fieldNameLabelMap;
	}
	
	/**
	 * Method ignores time from a date.
	 * Dates grouping is done according to date only.
	 *
	 */
	private static Date getDateIgnoreTime(Date date, boolean ignoreTime) {
		// Formatting to "yyyy/MM/dd" and parsing back yields midnight of the same day in the
		// default time zone; a parse failure yields null.
		if (ignoreTime) {
			Date returnDate = null;
			if (date != null) {
				synchronized (dateFormat) {
					String dateString = dateFormat.format(date);
					try {
						returnDate = dateFormat.parse(dateString);
					} catch (ParseException e){}
				}
			}
			return returnDate;
		} else {
			return date;
		}
	}
	
	
	/**
	 * Calculates the due date group.
	 * Total number of due date groups will be DeckDueDateGroupsConfig.getGroup().size + 2
	 * Returns 0 for overdue date.
	 *
	 */
	public static int getDueDateGroup(DeckDueDateGroupsConfig dueDateGroupsConfig, Timestamp dueDateForCompare) {
		// Groups run from 0 to group count plus 2: 0 overdue, 1..n the first configured span the
		// due date falls within, n+1 beyond all spans, n+2 no usable due date. Example with spans
		// 7 days and 1 month: due in 3 days gives 1, in 20 days gives 2, in 2 months gives 3, none
		// gives 4.
		int returnGroup = 0;
		
		boolean ignoreTime = true;
		Date dueDate = getDateIgnoreTime(dueDateForCompare, ignoreTime);
		//Due date is a valid date.
		if (dueDate != null && dueDate.getTime() >= 0L) {
			//Current date is over due date.
			Date currentDateTime = Calendar.getInstance().getTime();
			Date currentDate = getDateIgnoreTime(currentDateTime, ignoreTime);
			// A date due today is not overdue, since both sides are compared at midnight.
			if(currentDate.getTime() > dueDate.getTime()) {
				returnGroup = 0;
			} else {
				int i = 1 + returnGroup;
				boolean upcoming = true;
				Calendar calen = Calendar.getInstance();
				if(dueDateGroupsConfig != null && dueDateGroupsConfig.getGroup() != null) {
					for (DeckDueDateGroupConfig groupConfig: dueDateGroupsConfig.getGroup()) {
						Integer number = groupConfig.getNumber();
						String unit = groupConfig.getUnit();
						// Each span is measured from the current time, not from the previous
						// span's end.
						calen.setTime(currentDateTime);
						switch(unit) {
						case "day":
							calen.add(Calendar.DAY_OF_MONTH, number);
							break;
						case "month":
							calen.add(Calendar.MONTH, number);
							break;
						case "year":
							calen.add(Calendar.YEAR, number);
							break;
						// Units other than day, month and year are counted as days.
						default:
							calen.add(Calendar.DAY_OF_MONTH, number);
							break;
						}
						
						//Add extra one more day, because the due date is end of that day
						calen.add(Calendar.DAY_OF_MONTH, Integer.valueOf(1));
						
						//Compare date only to avoid problems of millsecond difference
						Date calculatedDate = getDateIgnoreTime(calen.getTime(), ignoreTime);
						
						if (calculatedDate.getTime() > dueDate.getTime()) {
							returnGroup = i;
							upcoming = false;
							break;
						}
						i++;
					}
					// No span reached the due date, so it goes into the group after the last
					// configured span.
					if (upcoming) {
						returnGroup = i; 
					}
				}
			}
		//In case missing due date or due date is not a valid date.
		} else {
			//Get the maximum number.
			if(dueDateGroupsConfig != null && dueDateGroupsConfig.getGroup() != null) {
				// Missing due dates go after the "beyond all spans" group, e.g. two spans give
				// group 4.
				returnGroup = returnGroup + dueDateGroupsConfig.getGroup().size() + 2;
			//Default group number: 1+1.
			} else {
				returnGroup += 2;
			}
		}
		return returnGroup;
	}
	
	private static String formatDate(Object date) {
		// Shares the static formatter, hence the lock.
		synchronized (dateFormat) {
			return dateFormat.format(date);
		}
	}
	
	private static String getLifeCycleGroupName(String objectType) {
		String group = null;
		// "Incident" in any letter case uses the three-stage escalation group; any other type
		// becomes "OPLC-" plus its name, e.g. "Issue" gives "OPLC-Issue".
		if("Incident".equalsIgnoreCase(objectType)) {
			group = LC_3STAGE_ESC_FIELD_GROUP;
		} else {
			group = LIFECYCLE_PREFIX + objectType;
		}
		return group;
	}
	
	private static String getLifeCycleFieldName(String objectType, String filedName) {
		// E.g. type "Issue" and "LCStage" give "OPLC-Issue:LCStage".
		return getLifeCycleGroupName(objectType) + ":" + filedName;
	}
	
	private static IFieldDefinition getField(IMetaDataService md, String objectType, String fieldName) {
		IFieldDefinition field = null;
		try {
			// Lookup failures are logged and turn into null, so every caller checks for null
			// instead of catching.
			field = md.getField(fieldName);
		} catch (ObjectNotFoundException ex) {
			logger.error("Deck object - " + objectType + " - does not have " + fieldName + " field.");
		} catch(Exception e) {
			logger.error("Can't get the " + fieldName + " field of " + objectType + ".", e);
		}
		return field;
	}
	
	private ArrayList<IEnumValue> getShowInListStages(DeckConfig config, String objectType, Map<String, IEnumValue> stageFieldNameValueMap) throws Exception {
		// Stage values come from the metadata map by the config's stage name, in the stage map's
		// iteration order.
		ArrayList<IEnumValue> showInListStages = new ArrayList<IEnumValue>();
		DeckObjectConfig objectConfig = config.getObjectConfigByType(objectType);
		Map<String, DeckObjectLifecycleStageConfig> stageMap = objectConfig.getLifecycle().getStageMap();

		//stageMap entries: <stage name, stage config>
		for (Map.Entry<String, DeckObjectLifecycleStageConfig> entry: stageMap.entrySet()) {
			String stage = entry.getKey();
	        IEnumValue stageValue = stageFieldNameValueMap.get(stage);
	        
	        DeckObjectLifecycleStageConfig stageConfig = entry.getValue();
	        if (stageConfig != null && stageConfig.isShowInList() ) {
	        	showInListStages.add(stageValue);
	        }
	    }
		
		return showInListStages;
	}

	private String getUserName (HttpServletRequest request, IUser user) {
		String userName = "";
		// With a first name the localized format is filled with first and last name (empty when
		// null); otherwise the login name is shown.
		if (StringUtil.isGood(user.getFirstName())) {
			Object[] args = { user.getFirstName(),
					user.getLastName() != null ? user.getLastName() : "" };
			userName = RequestUtil.getMessage(request, "deck.label.userName.display.format", args);
		} else {
			userName = user.getName();
		}
		return userName;
	}
	
	private String getActorName(HttpServletRequest request, ISecurityService security, String name) {
		 String actorName = "";	
		
		 // An empty or unusable name gives an empty string; otherwise the name is tried as a user
		 // first and, when that fails, as a group.
		 if (StringUtil.isGood(name)) {
			 IUser user = null;
			 IGroup group = null;
			 try {
				 user = security.getUser(name);
				 // Users are shown with the same name format as getUserName; groups by their name.
				 if (StringUtil.isGood(user.getFirstName())) {
					 Object[] args = { user.getFirstName(), user.getLastName() != null ? user.getLastName() : "" };
					 actorName = RequestUtil.getMessage(request, "deck.label.userName.display.format", args);
				 } else {
					 actorName = user.getName();
				 }
			 } catch (Exception userException) {
				 try {
					 group = security.getGroup(name);
					 actorName = group.getName();
				 } catch (Exception groupException) {
					 throw groupException;
				 }
			}
		 }
		 return actorName;
	}
	
	/**
	* Given a string of actor names delimited with $; resolve all of the
	* actor names and join them with commas.
	*
	* @param name actor names delimited with $;
	* @return String the comma separated display names
	*/
	private String getMultipleAssigneeNames(HttpServletRequest request, ISecurityService security, String name)
	{
		StringBuffer assigneesBuf = new StringBuffer();
		// Splitting "$;u1$;g1" gives "", "u1" and "g1"; empty parts are skipped, so the result is
		// the two display names joined by ", ".
		String[] actors = name.split("\\$;");
		int count = 0;
		
		for (String actorStr : actors) {
			if(!actorStr.isEmpty()) {
				String assignee = getActorName(request, security, actorStr);
				if (count > 0) {
					assigneesBuf = assigneesBuf.append(", ");
				}
				assigneesBuf.append(assignee);
				count++;
		     }
		}
		return assigneesBuf.toString();
	}

	private PropertyTypeId getDueDatePropertyTypeId(DeckDueDateGroupsConfig dueDateGroupsConfig, MetaDataService metaDataService) throws BundleTypeNotFoundException, PropertyTypeNotFoundException, OpenpagesServiceException, OpenpagesSessionException {
		//Get the due date field name
		String dueDateField =  dueDateGroupsConfig.getDefaultField();
		//Split field name: bundle +  name
		String[] fieldParts = dueDateField.split(":");
		return metaDataService.getPropertyTypeId(
				metaDataService.getBundleTypeId(fieldParts[0]), fieldParts[1]);
	}
}
