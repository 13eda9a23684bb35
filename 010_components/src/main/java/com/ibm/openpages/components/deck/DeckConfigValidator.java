/*
 * Checks a DeckConfig and collects ConfigIssue entries, each holding a boolean flag and a
 * localized message, instead of stopping at the first problem. validate stores the service helper
 * and config in fields that every private check reads, so one instance must not validate two
 * configs at once. The checks run in this order: profile, to-do cap, due date groups, object
 * types. The object type check descends into each type's title and description fields, its
 * lifecycle stages and question field lists, and its activity-view widgets. Field checks require
 * the field to exist and to be a string, medium string or enum, with a display type that matches
 * when one is given.
 */
package com.ibm.openpages.components.deck;

import com.ibm.openpages.api.ObjectNotFoundException;
import com.ibm.openpages.api.OpenPagesException;
import com.ibm.openpages.api.metadata.DataType;
import com.ibm.openpages.api.metadata.IFieldDefinition;
import com.ibm.openpages.api.service.IConfigurationService;
import com.ibm.openpages.api.service.IMetaDataService;
import com.ibm.openpages.api.service.IServiceFactory;
import com.ibm.openpages.components.common.util.ViewUtil;
import com.openpages.apps.common.IConfigValidator;
import com.openpages.apps.common.IServiceHelper;
import com.openpages.apps.common.util.HttpContext;
import com.openpages.sdk.OpenpagesServiceException;
import com.openpages.sdk.OpenpagesSession;
import com.openpages.sdk.OpenpagesSessionException;
import com.openpages.sdk.admin.AdminService;
import com.openpages.sdk.admin.ProfileNotFoundException;
import com.openpages.sdk.admin.configuration.ConfigIssue;
import com.openpages.sdk.admin.configuration.IConfig;
import com.openpages.sdk.admin.objectprofile.IProfileView;
import com.openpages.sdk.admin.objectprofile.ObjectProfile;
import com.openpages.sdk.admin.objectprofile.ProfileObjectType;
import com.openpages.sdk.metadata.ContentTypeId;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class DeckConfigValidator implements IConfigValidator {
	private IServiceHelper serviceHelper;
	private DeckConfig config;
	
	/**
	 * Throws for anything but a DeckConfig. With a null service helper, no check runs and the list
	 * comes back empty.
	 */
	public List<ConfigIssue> validate(HttpServletRequest request, IServiceHelper serviceHelper, IConfig config) throws Exception {
		this.serviceHelper = serviceHelper;
		if(!(config instanceof DeckConfig)) {
			throw new Exception("Expecting instance of DeckConfig");
		}
		this.config = (DeckConfig) config;
		
		List<ConfigIssue> configIssues = new ArrayList<ConfigIssue>();
		if(serviceHelper != null) {
			configIssues.addAll(this.validateProfile(request));
			configIssues.addAll(this.validateMaxToDoObjects(request));
			configIssues.addAll(this.validateDueDateGroup(request));
			configIssues.addAll(this.validateObjectTypes(request));
		}
		
		return configIssues;
	}
	
	private List<ConfigIssue> validateProfile(HttpServletRequest request) {
		List<ConfigIssue> configIssues = new ArrayList<ConfigIssue>();
		// This configuration service is used only to look up localized message texts.
		IConfigurationService configService = serviceHelper
				.getServiceFactory(request, config)
				.createConfigurationService();
		
		if(config.getProfile() != null) {
			IServiceFactory serviceFactory = serviceHelper.getServiceFactory(request, config);
			try {
				// Only the lookup's exception matters; the returned profile is discarded.
				serviceFactory.createConfigurationService().getProfile(config.getProfile());
			} catch(ObjectNotFoundException e) {
				// The message template's {0} is replaced with the profile name that was not found.
				String notFound = this.serviceHelper.getLocalizedApplicationText(configService,"deck.exception.config.profile.not.found");
				notFound = notFound.replace("{0}", config.getProfile());
				ConfigIssue issue = new ConfigIssue(false, notFound);
				configIssues.add(issue);
			} catch(OpenPagesException e) {
				// Any other platform failure is reported with its own message rather than a
				// localized one.
				ConfigIssue issue = new ConfigIssue(false, e.getMessage());
				configIssues.add(issue);
			}
		} else {
			ConfigIssue issue = new ConfigIssue(false, this.serviceHelper.getLocalizedApplicationText(configService,"deck.exception.config.no.profile.specified"));
			configIssues.add(issue);
		}
		
		return configIssues;
	}
	
	/**
	 * Only values above 50 are reported, with 50 put into the message: 60 yields one issue, while
	 * 50, 0 or a negative value yields none.
	 */
	private List<ConfigIssue> validateMaxToDoObjects(HttpServletRequest request){
		List<ConfigIssue> configIssues = new ArrayList<ConfigIssue>();
		IConfigurationService configService = serviceHelper
				.getServiceFactory(request, config)
				.createConfigurationService();
		
		int max = config.getMaxTodoObjects();
		
		if(max > 50){
			String ignored = this.serviceHelper.getLocalizedApplicationText(configService,"deck.exception.config.maxToDoObjects.greater.than.max.object.num");
			ignored = ignored.replace("{0}", String.valueOf(50));
			ConfigIssue issue = new ConfigIssue(false, ignored);
			configIssues.add(issue);
		}
		return configIssues;
	}

	/**
	 * A null or empty type list gives a single issue. Otherwise each type is looked up in the
	 * metadata, and its object config is checked even when that lookup failed, so one bad type can
	 * add several issues.
	 */
	private List<ConfigIssue> validateObjectTypes(HttpServletRequest request) throws OpenpagesSessionException, OpenpagesServiceException, ProfileNotFoundException {
		List<ConfigIssue> configIssues = new ArrayList<ConfigIssue>();
		if(config.getObjectTypes() == null || config.getObjectTypes().size() == 0) {
			IConfigurationService configService = serviceHelper
				.getServiceFactory(request, config)
				.createConfigurationService();
			ConfigIssue issue = new ConfigIssue(false, this.serviceHelper.getLocalizedApplicationText(configService,"deck.exception.config.no.object.types"));
			configIssues.add(issue);
		} else {
			IServiceFactory serviceFactory = serviceHelper.getServiceFactory(request, config);
			IMetaDataService md = serviceFactory.createMetaDataService();
			for(String type: config.getObjectTypes()) {
				try {
					md.getType(type);
				} catch(ObjectNotFoundException e) {
					ConfigIssue issue = new ConfigIssue(true, e.getMessage());
					configIssues.add(issue);
				} catch(OpenPagesException e) {
					ConfigIssue issue = new ConfigIssue(true, e.getMessage());
					configIssues.add(issue);
				}
				
				configIssues.addAll(validateObjectConfig(type, request));
			}
		}
		
		return configIssues;
	}
	
	private List<ConfigIssue> validateObjectConfig(String type, HttpServletRequest request) throws OpenpagesSessionException, OpenpagesServiceException, ProfileNotFoundException {
		List<ConfigIssue> configIssues = new ArrayList<ConfigIssue>();
		// This local shadows the field of the same name, so this.config is used wherever the whole
		// deck config is needed.
		DeckObjectConfig config = this.config.getObjectConfigByType(type);
		
		IConfigurationService configService = serviceHelper
				.getServiceFactory(request, this.config)
				.createConfigurationService();
		
		// A type listed in objectTypes but absent from the index gets an issue, and none of its
		// other checks run.
		if(config == null) {
			String notFound = this.serviceHelper.getLocalizedApplicationText(configService,"deck.exception.config.no.config.for.object.type");
			notFound  = notFound.replace("{0}", type);
			ConfigIssue issue = new ConfigIssue(true, notFound);
			configIssues.add(issue);
		} else {
			// Title and description are checked without a display type, so only their existence
			// and data type are tested.
			if(config.getFieldTitle() != null  && !config.getFieldTitle().equals("")) {
				configIssues.addAll(validateField(config.getFieldTitle(), type, request));
			} else {
				String notFound = this.serviceHelper.getLocalizedApplicationText(configService,"deck.exception.config.no.title.for.object.type");
				notFound = notFound.replace("{0}", type);
				ConfigIssue issue = new ConfigIssue(false, notFound);
				configIssues.add(issue);
			}
			
			if(config.getFieldDesc() != null  && !config.getFieldDesc().equals("")) {
				configIssues.addAll(validateField(config.getFieldDesc(), type, request));
			} else {
				String notFound = this.serviceHelper.getLocalizedApplicationText(configService,"deck.exception.config.no.desc.for.object.type");
				notFound = notFound.replace("{0}", type);
				ConfigIssue issue = new ConfigIssue(false, notFound);
				configIssues.add(issue);
			}
			
			configIssues.addAll(validateLifecycle(type, request));
			configIssues.addAll(this.validateWidgetList(type,request));
		}
		
		return configIssues;
	}
	
	/**
	 * Reports a disabled lifecycle but still goes on to check its stages. An empty stage map gives
	 * one issue, and otherwise each question field list of each stage is checked.
	 */
	private List<ConfigIssue> validateLifecycle(String type, HttpServletRequest request) {
		List<ConfigIssue> configIssues = new ArrayList<>();
		DeckObjectConfig config = this.config.getObjectConfigByType(type);
		if(config != null){
			IConfigurationService configService = serviceHelper
					.getServiceFactory(request, this.config)
					.createConfigurationService();
			if(!config.getLifecycle().isEnabled()) {
				String notEnabled = this.serviceHelper.getLocalizedApplicationText(configService, "deck.exception.config.lifecycle.not.enabled.for.object.type");
				notEnabled = notEnabled.replace("{0}", type);
				ConfigIssue issue = new ConfigIssue(false, notEnabled);
				configIssues.add(issue);
			}
			
			if(config.getLifecycle().getStageMap().size() == 0) {
				String notFound = this.serviceHelper.getLocalizedApplicationText(configService,"deck.exception.config.no.lifecycle.for.object.type");
				notFound = notFound.replace("{0}", type);
				ConfigIssue issue = new ConfigIssue(false, notFound);
				configIssues.add(issue);
			} else{
				for(DeckObjectLifecycleStageConfig stageConfig: config.getLifecycle().getStageMap().values()) {
					for(DeckObjectStageQuestionFieldList questionFieldList: stageConfig.getQuestionFieldLists()) {
						boolean ruleValid = true;
						// A rule is valid when it is "default" or splits on "==" into exactly two
						// parts. Only the left part is checked as a field.
						if(questionFieldList.rule == null || questionFieldList.rule.equals("")) {
							ruleValid = false;
						} else {
							// A non-default rule has the form "<field>==<value>"
							if(!questionFieldList.rule.equals("default")) {
								// Some examples: "status==Open" gives field "status", and
								// "a==b==c" gives three parts and fails. With "status==", the
								// trailing empty part is dropped by split, leaving one part, so it
								// fails. "==Open" gives two parts, and the empty field name goes
								// on to the field check.
								String[] parts = questionFieldList.rule.split("==");
								if(parts.length != 2) {
									ruleValid = false;
								} else {
									String field = parts[0];
									configIssues.addAll(validateField(field, type, request));
								}
							}
						}
						
						// With an invalid rule, the list's fields are skipped and one issue is
						// added in their place. With a valid rule, each field is checked against
						// its display type.
						if(ruleValid) {
							for(DeckFieldObject field: questionFieldList.fields) {
								configIssues.addAll(validateField(field.getSystemName(), type, field.getDisplayType(), request));
							}
						} else {
							ConfigIssue issue = new ConfigIssue(true, this.serviceHelper.getLocalizedApplicationText(configService,"deck.exception.config.question.field.list.no.rule"));
							configIssues.add(issue);
						}
					}
				}
			}
		}
		return configIssues;
	}
	/**
	 * Only activity-view widgets are checked, and only while a profile is named. A widget with no
	 * view name gets an issue naming the widget. Otherwise the view is looked up in the profile's
	 * entry for this object type.
	 */
	private List<ConfigIssue> validateWidgetList(String objectType, HttpServletRequest request) throws OpenpagesSessionException, OpenpagesServiceException, ProfileNotFoundException{
		List<ConfigIssue> configIssues = new ArrayList<>();
		DeckObjectConfig config = this.config.getObjectConfigByType(objectType);
		if(config == null || config.getWidgetList()==null){
			return configIssues;
		}

		for(DeckWidget widget: config.getWidgetList()){
			if(widget instanceof DeckActivityViewWidget){
				if(this.config.getProfile() != null){
					IConfigurationService configService = serviceHelper
							.getServiceFactory(request, this.config)
							.createConfigurationService();
					if(((DeckActivityViewWidget) widget).getActivityView()!=null){
						OpenpagesSession session = HttpContext.getOpenpagesSession(request);
		
						AdminService service = session.getAdminService();
						// The content type id is built from the object type name, which selects
						// the profile's entry for that type.
						ContentTypeId contentTypeId = ViewUtil.getContentTypeId(objectType, "");
						ObjectProfile objectProfile;
						try {
							objectProfile = service.getObjectProfile(this.config.getProfile());
						} catch(ProfileNotFoundException e) {
							// An unknown profile is already reported by validateProfile.
							continue;
						}
		
						ProfileObjectType profileObjectType = objectProfile.getObjectType(contentTypeId);
		
						IProfileView profileView = ViewUtil.getViewByName(((DeckActivityViewWidget) widget).getActivityView(), profileObjectType);
						
						// The message gets the view name, the profile name and the object type in
						// {0}, {1} and {2}.
						if(profileView == null){
							String notFound = this.serviceHelper.getLocalizedApplicationText(configService, "deck.exception.config.activity.view.not.found");
							notFound = notFound.replace("{0}",((DeckActivityViewWidget) widget).getActivityView());
							notFound = notFound.replace("{1}", this.config.getProfile());
							notFound = notFound.replace("{2}", objectType);
							ConfigIssue issue = new ConfigIssue(false, notFound);
							configIssues.add(issue);
						}
					}else{
						String notFound = this.serviceHelper.getLocalizedApplicationText(configService, "deck.exception.config.activity.view.not.defined.on.widget");
						notFound = notFound.replace("{0}", widget.getName());
						ConfigIssue issue = new ConfigIssue(false, notFound);
						configIssues.add(issue);
					}
				}
			}
		}
		return configIssues;
	}
	
	/**
	 * A null display type makes the field check test only existence and data type.
	 */
	private List<ConfigIssue> validateField(String systemName, String objectType, HttpServletRequest request) {
		return validateField(systemName, objectType, null, request);
	}
	
	/**
	 * Looks the field up by system name alone; objectType only appears in the not-found message.
	 * Both metadata and configuration services come from the same helper and config.
	 */
	private List<ConfigIssue> validateField(String systemName, String objectType, String displayType, HttpServletRequest request) {
		List<ConfigIssue> configIssues = new ArrayList<ConfigIssue>();
		IMetaDataService md = serviceHelper.getServiceFactory(request, this.config).createMetaDataService();
		IConfigurationService configService = serviceHelper
				.getServiceFactory(request, this.config)
				.createConfigurationService();
		try {
			IFieldDefinition field = md.getField(systemName);
			DataType dataType = field.getDataType();
			
			// A field of any other data type gets one issue, and its display type is not examined.
			if(dataType != DataType.STRING_TYPE && dataType != DataType.MEDIUM_STRING_TYPE && dataType != DataType.ENUM_TYPE) {
				String notValid = this.serviceHelper.getLocalizedApplicationText(configService, "deck.exception.config.field.type.invalid");
				notValid = notValid.replace("{0}", systemName);
				ConfigIssue issue = new ConfigIssue(true, notValid);
				configIssues.add(issue);
			} else {
				if(displayType != null) {
					boolean displayTypeValid = true;
					String mustBe = "";
					// String and medium string fields need "Text" or "Text Area". For example, a
					// string field shown as "Radio Button/Checkbox" gets an issue saying it must
					// be "Text or Text Area".
					if((dataType == DataType.STRING_TYPE || dataType == DataType.MEDIUM_STRING_TYPE) && (!displayType.equals("Text") && !displayType.equals("Text Area"))) {
						displayTypeValid = false;
						mustBe = "Text or Text Area";
					} else if(dataType == DataType.ENUM_TYPE && !displayType.equals("Radio Button/Checkbox")) {
						displayTypeValid = false;
						mustBe = "Radio Button/Checkbox";
					}
					
					if(!displayTypeValid) {
						String notValid = this.serviceHelper.getLocalizedApplicationText(configService, "deck.exception.config.field.display.type.invalid");
						notValid = notValid.replace("{0}", systemName);
						notValid = notValid.replace("{1}", mustBe);
						ConfigIssue issue = new ConfigIssue(true, notValid);
						configIssues.add(issue);
					}
				}
			}
		} catch(ObjectNotFoundException e) {
			// A missing field gets an issue naming the field in {0} and the object type in {1}.
			String notFound = this.serviceHelper.getLocalizedApplicationText(configService,"deck.exception.config.no.field.for.object.type");
			notFound = notFound.replace("{0}", systemName);
			notFound = notFound.replace("{1}", objectType);
			ConfigIssue issue = new ConfigIssue(false, notFound);
			configIssues.add(issue);
		}
		
		return configIssues;
	}
	/**
	 * Each group needs a unit of day, month or year and a positive length, and the groups must
	 * grow strictly in length when counted in days. A group with another unit gets one issue and
	 * is left out of the ordering check, so the group after it is compared with the last group
	 * that had a supported unit.
	 */
	private List<ConfigIssue> validateDueDateGroup(HttpServletRequest request){
		List<ConfigIssue> configIssues = new ArrayList<ConfigIssue>();
		IConfigurationService configService = serviceHelper
				.getServiceFactory(request, config)
				.createConfigurationService();
		
		DeckDueDateGroupsConfig dueDateGroup = config.getDueDateGroup();
		
		List<DeckDueDateGroupConfig> groups = dueDateGroup.getGroup();
		int previousDayNumber = -1;
		for(DeckDueDateGroupConfig group:groups){
			String unit = group.getUnit();
			if(!"day".equals(unit)
					&&!"month".equals(unit)
					&&!"year".equals(unit)){
				String notValid = this.serviceHelper.getLocalizedApplicationText(configService, "deck.exception.config.dueDateGroup.group.unit.notSupport");
				notValid = notValid.replace("{0}", "day");
				notValid = notValid.replace("{1}", "month");
				notValid = notValid.replace("{2}", "year");
				ConfigIssue issue = new ConfigIssue(true, notValid);
				configIssues.add(issue);
				continue;
			}
			int number = group.getNumber();
			// Approximate the group length in days so groups can be compared
			int currentDayNumber = 0;
			switch(unit){
				case "day":
					currentDayNumber = number;
					break;
				case "month":
					currentDayNumber = number * 30;
					break;
				case "year":
					currentDayNumber = number * 365;
					break;
			}
			if(currentDayNumber <= 0){
				String notValid = this.serviceHelper.getLocalizedApplicationText(configService, "deck.exception.config.dueDateGroup.group.number.less.than.zero");
				ConfigIssue issue = new ConfigIssue(true, notValid);
				configIssues.add(issue);
			}
			// previousDayNumber starts at -1, so a first group of length 0 gets only the length
			// issue, not the ordering one.
			if(previousDayNumber >= currentDayNumber){
				String notValid = this.serviceHelper.getLocalizedApplicationText(configService, "deck.exception.config.dueDateGroup.group.numberAndUnit.noAscending");
				ConfigIssue issue = new ConfigIssue(true, notValid);
				configIssues.add(issue);
			}
			
			previousDayNumber = currentDayNumber;
		}
		return  configIssues;
	}
}
