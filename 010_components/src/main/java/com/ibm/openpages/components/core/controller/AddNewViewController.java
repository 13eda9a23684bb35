package com.ibm.openpages.components.core.controller;

import com.google.common.base.Function;
import com.google.common.base.Splitter;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Ordering;
import com.ibm.openpages.components.addNewApp.AddNewAppConfig;
import com.ibm.openpages.components.addNewApp.AddNewAppConfigExtended;
import com.ibm.openpages.components.addNewApp.AddNewAppConfigService;
import com.ibm.openpages.components.addNewApp.ObjectTypeConfigExtended;
import com.ibm.openpages.components.common.bean.OptionBean;
import com.ibm.openpages.components.common.controller.AbstractBaseViewController;
import com.ibm.openpages.components.common.util.CommonUtil;
import com.ibm.openpages.components.common.util.ViewUtil;
import com.openpages.apps.common.i18n.I18NClient;
import com.openpages.apps.common.objectprofile.ObjectProfileUtil;
import com.openpages.apps.common.tree.TreeContext;
import com.openpages.apps.common.util.HttpContext;
import com.openpages.apps.common.util.RequestUtil;
import com.openpages.apps.common.util.StringUtil;
import com.openpages.apps.sosa.SOXConfiguration;
import com.openpages.apps.sosa.reportingperiod.ReportingPeriodUtil;
import com.openpages.sdk.OpenpagesServiceException;
import com.openpages.sdk.OpenpagesSession;
import com.openpages.sdk.OpenpagesSessionException;
import com.openpages.sdk.admin.configuration.ConfigIssue;
import com.openpages.sdk.admin.configuration.ConfigValidationException;
import com.openpages.sdk.admin.objectprofile.IProfileView;
import com.openpages.sdk.admin.objectprofile.ProfileViewId;
import com.openpages.sdk.i18n.I18NContentTypeString;
import com.openpages.sdk.i18n.LocaleId;
import com.openpages.sdk.i18n.LocaleNotFoundException;
import com.openpages.sdk.metadata.ContentType;
import com.openpages.sdk.metadata.ContentTypeId;
import com.openpages.sdk.metadata.MetadataCache;
import com.openpages.sdk.repository.RepositoryService;

import java.text.Collator;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * Serves the Add New page and the AddNew app, and supplies the title, icon and tree context the
 * base view asks for.
 */
@Controller
public class AddNewViewController extends AbstractBaseViewController {

    /**
     * Shows the page to the user
     * @param objectTypeId
     * @param objectType
     * @param parentObjType
     * @param parentObjTypeId
     * @param parentObjId
     * @param viewName
     * @param viewId
     * @param model
     * @param session
     * @param request
     * @param response
     * @return the view name
     * @throws Exception
     */
    @RequestMapping(value="jspview/addNew", method=RequestMethod.GET)
    public String showAddNewPage(
    		@RequestParam(value="objectTypeId", required=false)String objectTypeId,
    		@RequestParam(value="objectType", required=false)String objectType,
            @RequestParam(value="parentObjType", required=false)String parentObjType,
            @RequestParam(value="parentObjTypeId", required=false)String parentObjTypeId,
    		@RequestParam(value="parentObjId", required=false)String parentObjId,
            @RequestParam(value="viewName", required=false)String viewName,
            @RequestParam(value="viewId", required=false)Long viewId,
            Model model, HttpSession session, HttpServletRequest request, HttpServletResponse response) throws Exception {
    	    	    	
    	// Sanity check
    	String errorMessage = null;
    	OpenpagesSession opSession = HttpContext.getOpenpagesSession(request);
    	
    	// Check: object type is valid, associated with the user profile and enabled for Add New, the system is not in
    	// administration mode, and the current reporting period is selected.
    	// First look-up the content type id first.
    	List<ContentTypeId> contentTypeIds = ObjectProfileUtil.getContentTypeIds(request);
    	ContentTypeId objectContentTypeId = null;
    	// Any lookup failure is swallowed and treated like an unknown type, so it ends in the
    	// InvalidObjectTypeParameter message instead of an exception.
    	try{
    		objectContentTypeId = ViewUtil.getContentTypeId(objectType, objectTypeId);
    	} catch (Exception e) {
    	}
    	// The checks run in this order, and only the first failing one sets the message; every
    	// later branch relies on objectContentTypeId being non-null.
    	if (objectContentTypeId == null) {
    		// The name is shown if it was given, else the id, else an empty string.
    		errorMessage = RequestUtil.getMessage(request,"wizard.addNew.error.InvalidObjectTypeParameter",getObjTypeErrMsgParameter(objectType, objectTypeId));
    	}
    	else if(!contentTypeIds.contains(objectContentTypeId)) {
    		errorMessage = RequestUtil.getMessage(request,"wizard.addNew.error.ObjectTypeNotAssociatedWithUserProfile", 
    				I18NClient.getObjectTypeLabel(MetadataCache.getContentType(objectContentTypeId), false, request));
    	}
    	else if ( !SOXConfiguration.isAddNewEnabledForObjectType (request, objectContentTypeId) )
    	{
    		errorMessage = RequestUtil.getMessage(request,"wizard.addNew.error.ObjectTypeDisabled", 
    				I18NClient.getObjectTypeLabel(MetadataCache.getContentType(objectContentTypeId), false, request));
    	}
    	else if ( opSession.getAdminService().isInSystemAdministrationMode() ) {
    		errorMessage = RequestUtil.getMessage(request,"com.exception.enabled.system.mode.operation");
    	}
    	else if (!ReportingPeriodUtil.isCurrentPeriod(request)) {
    		errorMessage = RequestUtil.getMessage(request,"wizard.addNew.error.currentReportingPeriodNotSelected");
    	}

		// Record whether any check failed
    	Boolean hasError = (errorMessage != null) ? true : false;
        // hasError is set on success too; getViewTitle unboxes it, so it must be in the model
        // before initBaseView runs.
        model.addAttribute("hasError", hasError);
    	if (hasError) {
    		model.addAttribute("errorMessage", errorMessage);
    	}
    	else {	      
    		// For backward-compatibility, if the objectType is not provided but objectTypeId is provided then get the object type name from object type id.
    		objectType = getObjectTypeName(objectType, objectTypeId);
    		// Pass down the object type id
	        objectTypeId = getObjectTypeId(objectType, objectTypeId);

	        // For backward-compatibility, if the parentObjType is not provided but parentObjTypeId is provided then get the parent object type name from parent object type id.
	        parentObjType = getObjectTypeName(parentObjType, parentObjTypeId);
	        // Pass down the parent object type id
	        parentObjTypeId = getObjectTypeId(parentObjType, parentObjTypeId);

	        // Use the viewId if provided, otherwise resort to viewName. 
	        if (viewId != null) {
		        // A viewId that resolves to no view leaves viewName as passed, so the viewName
		        // parameter still applies.
		        IProfileView profileView = ViewUtil.getView(new ProfileViewId(viewId), objectContentTypeId, request);
		        if (profileView != null) {
		        	viewName = profileView.getName();
		        }
	        }
	        // If view name not provided, then retrieve the set of creation views. 
	        List<OptionBean> creationViews = null;
	        if ( viewName == null ) {
	        	creationViews = ViewUtil.getCreationViewsAsOptionsList(request, MetadataCache.getContentType(objectContentTypeId));
	        	
	        	// With exactly one creation view it is chosen, with none the fixed "Add New" name
	        	// is used, and with several viewName stays null so the page asks the user.
	        	int viewCnt = creationViews.size();
	        	if ( viewCnt == 1) {
		        	// If single view, get first and only option.
	        		viewName = creationViews.get(0).getValue();
	        	}
	        	else if (  viewCnt == 0 ) {
	        		// Use the "Add New" view name.
	        		viewName = "Add New";
	        	}
	        }
	        
	        // If view name not provided AND there are more than 1 creation views to choose on the JSP page, then pass the options list, as well as other UI params, to the client.
	        if ( creationViews != null && creationViews.size() > 1 ) {
	        	// Sent only when the user must pick among several views; with one or zero the
	        	// choice was already made above.
	        	model.addAttribute("creationViewsOptionsList", creationViews);
	        	model.addAttribute("selectViewTitle", I18NClient.getApplicationText("wizard.addNew.selectView", request) );
	        	model.addAttribute("buttonLabel", I18NClient.getApplicationText("com.button.ok", request) );
	        }
	        
	        model.addAttribute("objectType", objectType);
	        model.addAttribute("objectTypeId", objectTypeId);
	        model.addAttribute("parentObjType", parentObjType);
			model.addAttribute("parentObjTypeId", parentObjTypeId);
	        model.addAttribute("parentObjId", parentObjId);
	        model.addAttribute("viewName", viewName);
    	}

        // Runs on both paths; on error, objectType and objectTypeId are still the raw request
        // values.
        initBaseView("addNewView", null, objectTypeId, objectType, model, session, request, response);
        updateTreeContext("addNewView", objectType, true, request);
        return "addNewView";
    }
    
    
    /* AddNew App 
     * 
     *  This method is responsible for checking preconditions for app, loading/validating config for the app, 
     *  preparing the config into a set of key-value pairs understood by the front end JavaScript, and
     *  delegating the rendering to the "addNewApp" view.
     */
    
    /**
     * Somewhat of a misnomer because this only technically shows AddNewApp screen,
     * but will update the model if there is an error so that it can be shown
     * @param configService
     * @param model
     * @param session
     * @param request
     * @param response
     * @return the view name
     * @throws Exception
     */
    public String showAddNewApp (AddNewAppConfigService configService, Model model, HttpSession session, HttpServletRequest request, HttpServletResponse response) throws Exception {
    	
    	String jspViewName = "addNewApp";
    	
    	// If in admin mode, display error and exit immediately
    	OpenpagesSession opSession = HttpContext.getOpenpagesSession(request);
    	// The admin mode check comes first, so no config is validated or loaded while the system
    	// is in that mode.
    	if (opSession.getAdminService().isInSystemAdministrationMode()){
    		model.addAttribute("hasError", true);
    		model.addAttribute("errorMessage", RequestUtil.getMessage(request, "com.exception.enabled.system.mode.operation"));
    		return jspViewName;
    	}
    	
    	// Issues that are not fatal are ignored and rendering continues; only a fatal issue stops
    	// here.
    	try {
			configService.validate(request, true);
		} catch (ConfigValidationException e1) {
			if ( e1.hasFatal() ) {
				// build error message
				ConfigIssue firstFatal = null;
				// Only the first fatal issue is reported, as the message followed by its number,
				// e.g. "text [42]".
				for (ConfigIssue issue : e1.getConfigIssues() ) {
					if ( issue.isFatal() ) {
						firstFatal = issue;
						break;
					}
				}
	    		model.addAttribute("hasError", true);
	    		model.addAttribute("errorMessage", 
	    				new StringBuilder( String.valueOf(I18NClient.getApplicationText("deck.exception.config.has.fatal.issues", request)) )
	    				.append(" [").append(firstFatal.getErrorNumber()).append("]").toString());
	    		return jspViewName;
			}
		}
    	    	  	
    	// get the validated config from the AddNewAppConfigService
    	AddNewAppConfig config = (AddNewAppConfig) configService.getConfig(request);
    	AddNewAppConfigExtended configExtended = configService.getConfigExtended();
    	String objectTypeName = configService.getConfigExtended().getObjectTypeName();
    	// The object type comes from the extended config, not from request parameters.
    	ContentTypeId objectTypeId = MetadataCache.getContentType(objectTypeName).getContentTypeId();
    	model.addAttribute("objectTypeId", objectTypeId.toString());
    	model.addAttribute("objectTypeName", objectTypeName);
    	updateTreeContext("addNewView", objectTypeName , true, request);
    	// determine if user has permission to create objects of this type and error out if cannot
    	RepositoryService repositoryService = HttpContext.getRepositoryService(request);
    	
    	List<ContentTypeId> contentTypeIds = new ArrayList<ContentTypeId>();
    	contentTypeIds.add(objectTypeId);
    	// The user's create rights are checked for just this one type; an empty result is treated
    	// as no permission.
    	List<ContentTypeId> ids = repositoryService.canCreateObjectsForTypes(HttpContext.getUserContext(request).getUser().getActorId(),contentTypeIds , null);
    	// The 403 message is added without returning, so the page still receives the full
    	// dojoProps alongside hasError.
    	if( ids.size() == 0) {
    		String errorMessage = RequestUtil.getMessage(request, "com.http.403.error", I18NClient.getObjectTypeLabel(MetadataCache.getContentType(contentTypeIds.get(0)), false, request));
    		model.addAttribute("hasError", true);
    		model.addAttribute("errorMessage" ,errorMessage);
    	}
    	
    	
    	Map<String, Object> dojoProps = new HashMap<String, Object>();
    	dojoProps.put("objectTypeName", configExtended.getObjectTypeName()); 
    	
    	// The extended config must hold an entry keyed by its own object type name; that entry's
    	// id string is what the widget receives.
    	String objectTypeIdFromExtendedConfig = String.valueOf(configExtended.getObjectTypesConfigExtended().get(configService.getConfigExtended().getObjectTypeName())
    			.getObjectTypeId());
    	
    	dojoProps.put("objectTypeId", objectTypeIdFromExtendedConfig);
    	dojoProps.put("defaultParentId", configExtended.getDefaultParentId()); 
    	dojoProps.put("defaultParentName", configExtended.getDefaultParentName()); 
    	dojoProps.put("parentFieldId", configExtended.getParentFieldId()); 
    	
    	dojoProps.put("submitterEmailFieldId", configExtended.getSubmitterEmailFieldId());
    	dojoProps.put("onCreatePutUrlRoot", configService.getConfigExtended().getOnCreatePutUrlRoot());
    	
    	dojoProps.put("proxyString", configExtended.getProxyString()); 
    	dojoProps.put("userDataProvidedFields", configExtended.getUserDataProvidedFields());
    	dojoProps.put("logoRelativePath", configService.getConfigExtended().getLogoRelativePath()); 
    	// The config holds message keys; they are resolved to text in the request's locale here.
    	dojoProps.put("logoAltText", I18NClient.getApplicationText(configExtended.getLogoAltTextKey(), request)); 
    	dojoProps.put("helpText", I18NClient.getApplicationText(configExtended.getHelpTextKey(), request));
    	dojoProps.put("helpDialogTitle", I18NClient.getApplicationText(configExtended.getHelpDialogTitleKey(), request));
    	
    	// Locale values: Label and list of locales (and their human-readable display labels)
    	// Sort the Locales by their rendered display names
    	dojoProps.put("localeFieldLabel", I18NClient.getApplicationText(configExtended.getLocaleFieldLabelKey(), request));
    	dojoProps.put("locales", getLocaleData(configExtended, request));
    	
    	dojoProps.put("defaultTriageTeam", config.getDefaultTriageTeam());
    	dojoProps.put("populateTriageTeamFieldId", configExtended.getPopulateTriageTeamFieldId());
    	dojoProps.put("triageTeamFieldId", configExtended.getTriageTeamFieldId());
    	
    	dojoProps.put("displayResourceIdOfCreatedObjects", config.isDisplayResourceIdOfCreatedObjects());
    	
    	dojoProps.put("dateValidationList", configExtended.getDateValidations());	
    	
    	// now we have to convert keys to messages and labels
    	for (ObjectTypeConfigExtended otConfigExtended : configExtended.getObjectTypesConfigExtended().values()) {
    		
    		// intro text
    		String key = otConfigExtended.getIntroKey();
    		// Intro text is only set when a key is present; otherwise the entry keeps whatever it
    		// already holds.
    		if (StringUtil.isGood(key)) {
    			otConfigExtended.setIntroText(I18NClient.getApplicationText(key, request));
    		}
    		
    		// object type names and labels
    		I18NContentTypeString label = I18NClient.getObjectTypeString(new ContentTypeId(otConfigExtended.getObjectTypeId()), request);
    		// Labels are resolved for the request's locale from each entry's type id; the entries
    		// are filled in before objectTypesConfig is added and serialised below.
    		otConfigExtended.setObjectLabelPlural(label.getPluralLabel());
    		otConfigExtended.setObjectLabelSingular(label.getSingularLabel());
    		
    		// getting required and present from non-extended config
    		otConfigExtended.setRequired(config.getObjectTypesConfig().get(otConfigExtended.getObjectTypeName()).isRequired());
    		// required and present come from the base config under the same name, so every
    		// extended type name must also exist there.
    		otConfigExtended.setPresent(config.getObjectTypesConfig().get(otConfigExtended.getObjectTypeName()).isPresent());
    	}
  	
    	dojoProps.put("objectTypesConfig", configService.getConfigExtended().getObjectTypesConfigExtended());
    	
   
    	writeDojoPropsToModel(model, dojoProps);
    	 
    	// the view is rendered directly, without initBaseView
    	return jspViewName;
    }
    
    /**
     * Splits at the first underscore only, trimming parts and dropping empty ones: "en_US" gives
     * ["en","US"], "zh_Hant_TW" gives ["zh","Hant_TW"].
     */
    static private final Splitter splitter_underscore = Splitter.on('_').omitEmptyStrings().trimResults().limit(2); 
    /**
     * Builds one value, label and selected map per configured locale, labelled in the user's own
     * locale and sorted by that label.
     */
    @SuppressWarnings("unchecked")
    protected static List<Map<String,Object>>  getLocaleData(AddNewAppConfigExtended config, HttpServletRequest request) throws Exception {
    	
    	Set<String> locales = config.getLocales();
    	
    	// the widget uses the locale id in the UserContext to display locales 
    	LocaleId localeId = HttpContext.getUserContext(request).getUser().getLocaleId();
    	
    	Locale currentLocale = HttpContext.getI18NService(request).getLocale(localeId).getJavaLocale();
    	    	
    	List<Map<String, Object>> results = new ArrayList<Map<String, Object>>();
    	for (final String localeCode : locales) {
    		// A code without an underscore yields a single element, so every configured code must
    		// carry a country part for index 1 to exist.
    		String[] lang_and_country = Iterables.toArray( splitter_underscore.split(localeCode), String.class);
    	    Locale locale = new Locale(lang_and_country[0], lang_and_country[1]);
    	    
        	// selected is true only for the entry whose locale equals the user's, e.g. en_US for a
        	// user whose locale is en_US.
        	results.add(ImmutableMap.of(
        			"value", (Object)localeCode, 
        			"label", (Object)locale.getDisplayName(currentLocale),
        			"selected", locale.equals(currentLocale)));
    	}
    	
    	// The collator follows the user's language rules, so labels sort as a reader of that
    	// language expects rather than by character code.
    	Ordering<Map<String,Object>> localeConfigOrdering = Ordering.from(Collator.getInstance(currentLocale)).onResultOf(new Function<Map<String,Object>, String>() {

    		  @Override
    		  public String apply(Map<String,Object> entry) {
    			  return entry.get("label").toString();
    		  }
    		});
    	
    	// sortedCopy returns a new list; results itself stays in config order.
    	return localeConfigOrdering.sortedCopy(results);
    }
       
    
	@Override
	protected String getHelpContextPath(HttpServletRequest request, String viewName) throws OpenpagesSessionException,
			OpenpagesServiceException, LocaleNotFoundException {
		return null;
	}

	@Override
	protected String getViewTitle(HttpServletRequest request,
			Model model) throws LocaleNotFoundException, OpenpagesSessionException, OpenpagesServiceException {
		String viewTitle = null;
        // On error the title gets an empty string as its argument; otherwise it gets the singular
        // label of the type in the model.
        Boolean hasError = (Boolean)model.asMap().get("hasError");
        if (hasError) {
        	viewTitle = MessageFormat.format(I18NClient.getApplicationText("wizard.addNew.title", request), "");
        } else {
            // get the object type label
            ContentTypeId id = StringUtil.stringToContentTypeId((String)model.asMap().get("objectTypeId"));
            I18NContentTypeString objectNameString = I18NClient.getObjectTypeString(id, request);
            viewTitle = MessageFormat.format(I18NClient.getApplicationText("wizard.addNew.title", request), objectNameString.getSingularLabel()); 
        }
		return viewTitle;
	}

	@Override
	protected String getViewIcon(HttpServletRequest request, Model model) {
		return CommonUtil.getViewIconForObject(request, (String)model.asMap().get("objectTypeName"));
	}
	
	/**
	 * The name wins if given; otherwise it is looked up from the id, and an id of no known type
	 * gives null.
	 */
	private String getObjectTypeName(String name, String id) {
		String objectName = null;
		if (name != null) {
			 objectName = name;
		}else if (id != null) {
			ContentTypeId contentTypeId = ViewUtil.getContentTypeId(null, id);
			ContentType objectContentType = MetadataCache.getContentType(contentTypeId);
			objectName = (objectContentType != null) ? objectContentType.getName() : null; 
		}
		return objectName;
	}
	
	/**
	 * The name wins here too: the id is derived from the name, and a passed id is used only when
	 * no name is given. A name that resolves to nothing gives null even if an id was passed.
	 */
	private String getObjectTypeId(String name, String id ) {
		String objectTypeId = null;
		if (name != null) {
			ContentTypeId contentTypeId = ViewUtil.getContentTypeId(name, null);
			objectTypeId = contentTypeId != null ? contentTypeId.toString() : null;
		} else if (id != null) {
			objectTypeId =  id;
		}
		return objectTypeId;
	}
	
	/**
	 * Overrides the base class.
	 * Creates a new TreeContext for this page, whose start id is the viewName.objectTypeName tuple.
	 */
	@Override
	protected void updateTreeContext(String viewName, String objectTypeName, boolean startNewBreadcrumb, HttpServletRequest request) {
        // The start is "viewName.objectTypeName"; a null type name gives "addNewView.null", since
        // StringBuilder writes null as that text.
        String start = new StringBuilder(String.valueOf(viewName)).append(".").append(objectTypeName).toString();
        TreeContext treeContext = new TreeContext(start, viewName, null);
        treeContext.setTargetType(viewName);
        HttpContext.setTreeContext(treeContext, request);
    }
	
	/**
	 * Gets the parameter that caused invalid content type ID, which can be either the object type id or name specified on the Add New URL
	 * @param objectType
	 * @param objectTypeId
	 * @return the parameter value, or an empty string if neither was given
	 */
	private String getObjTypeErrMsgParameter(String objectType, String objectTypeId) {
		if (objectType != null) {
			return objectType;
		} else if (objectTypeId != null) {
			return objectTypeId;
		}
		return "";
	}

}
