/*
 * Renders the filtered list page for one object type. The type is resolved from a numeric id or a
 * name, then the base view, tree context and any requested filter are set up. The request is
 * redirected instead when the profile lacks the type or the folder view applies. Otherwise the
 * model gets the first page of objects as JSON, the view definition, the view and filter lists,
 * link URLs, and grid and analytics bar settings sent once per session. Protected factory and
 * delegate methods create or call the REST controllers, so subclasses can replace them.
 */
package com.ibm.openpages.components.core.controller;

import com.ibm.openpages.components.common.bean.OptionBean;
import com.ibm.openpages.components.common.bean.ViewBean;
import com.ibm.openpages.components.common.controller.AbstractBaseViewController;
import com.ibm.openpages.components.common.util.CommonUtil;
import com.ibm.openpages.components.common.util.ViewUtil;
import com.ibm.openpages.components.rest.controller.FeatureConfigurationController;
import com.ibm.openpages.components.rest.controller.FilterController;
import com.ibm.openpages.components.rest.controller.ObjectController;
import com.ibm.openpages.components.rest.controller.ObjectsController;
import com.ibm.openpages.components.rest.controller.ViewController;
import com.openpages.apps.common.admin.AdminClient;
import com.openpages.apps.common.featureconfig.FeatureConfigurations;
import com.openpages.apps.common.filter.QueryDefWrapper;
import com.openpages.apps.common.i18n.I18NClient;
import com.openpages.apps.common.util.HttpContext;
import com.openpages.apps.common.util.RequestUtil;
import com.openpages.apps.common.util.ResponseUtil;
import com.openpages.apps.common.util.StringUtil;
import com.openpages.apps.sosa.SOXConfiguration;
import com.openpages.apps.sosa.filter.FilterUtil;
import com.openpages.apps.sosa.util.MenuUtil;
import com.openpages.sdk.OpenpagesServiceException;
import com.openpages.sdk.OpenpagesSessionException;
import com.openpages.sdk.admin.objectprofile.ObjectProfile;
import com.openpages.sdk.admin.objectprofile.ProfileObjectType;
import com.openpages.sdk.admin.objectprofile.ProfileViewId;
import com.openpages.sdk.admin.registry.Registry;
import com.openpages.sdk.common.QueryDefinitionId;
import com.openpages.sdk.i18n.I18NContentTypeString;
import com.openpages.sdk.i18n.LocaleNotFoundException;
import com.openpages.sdk.metadata.ContentType;
import com.openpages.sdk.metadata.ContentTypeId;
import com.openpages.sdk.metadata.MetadataCache;
import com.openpages.sdk.search.SearchService;
import com.openpages.sdk.search.definition.QueryDefinition;
import com.openpages.sdk.search.definition.QueryDefinitionNotFoundException;

import java.io.IOException;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.codehaus.jackson.map.ObjectMapper;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * getViewTitle and getViewIcon read the model attributes "objectTypeId" and "objectTypeName", so
 * they depend on those entries being present in the model when they run.
 */
@Controller
public class FlvViewController extends AbstractBaseViewController {

    @RequestMapping(value = "jspview/flv", method = RequestMethod.GET)
    public String showFlvPage(@RequestParam(value = "ctxt", required = false) String contextName,
                                                      @RequestParam(value = "prmtId", required = false) String objectTypeIdStr,
                                                      @RequestParam(value = "prmt", required = false) String objectTypeName,
                                                      @RequestParam(value = "filter", required = false) String filter,
                                                      @RequestParam(value = "filterId", required = false) String filterId,
                                                      @RequestParam(value = "efv", required = false) boolean enableFolderView,
                                                      @RequestParam(value = "eolv", required = false) boolean enableObjectListView,
                                                      Model model,
                                                      HttpSession session,
                                                      HttpServletRequest request,
                                                      HttpServletResponse response) throws Exception {
        ContentTypeId cTypeId = null;
        // A numeric id takes precedence over the name; if neither resolves, the page fails here
        // with an IllegalArgumentException.
        ContentType cType = validateContentTypeParams(objectTypeIdStr, objectTypeName);
        if (cType == null) {
            throw new IllegalArgumentException("No Object Type specified.");
        }
        // Both the name and the id string are overwritten from the resolved type, so every later
        // call sees matching values even when the request supplied only one of them.
        cTypeId = cType.getContentTypeId();
        objectTypeName = cType.getName();
        objectTypeIdStr = cTypeId.toString();

        // The view name returned here is what the method finally returns, unless one of the
        // redirects below happens first.
        String viewName = initBaseView("flv", contextName, objectTypeIdStr , objectTypeName, model, session, request, response);
        updateTreeContext("flv", objectTypeName, true, request);
        // The returned filter is not used; the call matters because a matching profile filter is
        // stored as the current filter for this type.
        initFilter(filter, filterId, cTypeId, request, response);

        ProfileViewId viewId = MenuUtil.getViewId(request, cTypeId);
        ObjectProfile objectProfile = AdminClient.getObjectProfile(request);
        ProfileObjectType profileObjectType = objectProfile.getObjectType(cTypeId);

        // A type that is missing from the user's object profile sends the user to the home page.
        if (null == profileObjectType) {
            // This might be an invalid profile Object Type ID. So redirect to home
            return redirectToHomePage(request, response);
        }
        
        // An explicit view id is saved in the session for this object type, and the special id -2
        // switches to the folder view. Without a view id, the folder view is used only if it is
        // the type's default.
        if (viewId != null) {
            MenuUtil.setViewIdInSession(request, objectTypeIdStr, viewId.toString());
            // -2 identifies the folder view
            if (viewId.getId() == -2L) {
                return redirectToFolderView(request, response);
            }
        } else if (viewId == null && ViewUtil.isFolderViewDefaultView(profileObjectType, request)) {
            return redirectToFolderView(request, response);
        }

        String showSystemFiles = RequestUtil.getValue(request, "showSystemFiles");

        // With no view id the URL root falls back to view id -1.
        model.addAttribute("viewUrlRootSuffix", (viewId == null) ? "/app/view/id/-1" : MessageFormat.format("/app/view/id/{0}", viewId));
        model.addAttribute("enableObjectListView",  enableObjectListView);
        model.addAttribute("enableFolderView",  enableFolderView);
        // Add New is offered only when it is enabled for the type, not disabled for this launch
        // point, and the request is not showing system files.
        model.addAttribute("canAddNew",
                SOXConfiguration.isAddNewEnabledForObjectType(request,cTypeId) &&
                SOXConfiguration.isAddNewEnabledForObjectTypeAtLauchPoint(request,
                        "/OpenPages/Applications/GRCM/Add New Wizard/Disable Add New Filtered List View Page Global Launch Points",
                        objectTypeName) &&
               !StringUtil.isGoodAndTrue(showSystemFiles));

        ObjectsController.JsonObjectsAdditionalInfo jsonObjectsAdditonalInfo = new ObjectsController.JsonObjectsAdditionalInfo();
        ObjectMapper mapper = new ObjectMapper();

        // A failed first-page load does not stop the page; the literal "null" makes the page
        // script receive a JSON null instead.
        try {
            List<Map<String, Object>> jsonObjects = getJsonObjects(request, response, objectTypeIdStr, jsonObjectsAdditonalInfo);
            model.addAttribute("initialData", mapper.writeValueAsString(jsonObjects));
        } catch (Exception e) {
            model.addAttribute("initialData", "null");
        }

        model.addAttribute("pageSize", getFlvPageSizeSetting());
        // The content range was filled into the additional-info object by getJsonObjects, so it is
        // only meaningful when that call succeeded.
        model.addAttribute("contentRange", jsonObjectsAdditonalInfo.getContentRange());

        // Values are URL-encoded as UTF-8 before going into the query string; a missing context
        // name becomes an empty string.
        String encodedContextName = (contextName == null) ? "" : URLEncoder.encode(contextName, "UTF-8");
        String encodedObjectTypeIdStr = URLEncoder.encode(objectTypeIdStr, "UTF-8");
        String strutsFilterListUrl = request.getContextPath() +
                MessageFormat.format("/filter.list.action.do?ctxtId={0}&ctxt={1}&prmtId={2}&prmt={3}&efv={4}&eolv={5}",
                        encodedObjectTypeIdStr, encodedContextName, encodedObjectTypeIdStr, encodedContextName, enableFolderView, enableObjectListView);
        model.addAttribute("strutsFilterListUrl", strutsFilterListUrl);

        // The folder view link is only built when the request enabled the folder view.
        if (enableFolderView) {
            addFolderViewUrl(request, model);
        }

        ViewController viewController = getViewController();

        // With no view id, id 0 is passed to the view lookup.
        ViewBean viewBean = getViewBean(objectTypeIdStr, viewId, viewController, request, response);

        model.addAttribute("viewJson", mapper.writeValueAsString(viewBean));

        ObjectController objectController = new ObjectController();
        List<OptionBean> viewList = getJsonViewList(objectController, cTypeId, request, response); 

        model.addAttribute("viewListJson", mapper.writeValueAsString(viewList));

        FilterController filterController = getFilterController();

        model.addAttribute("filterListJson", getFilterListJson(filterController, objectTypeName, request));

        // For type "Risk" and view id 5 the grid key is "grid/Risk/5", and with profile id 12 the
        // session key is "12/grid/Risk/5".
        String gridKey = new StringBuilder("grid/").append(objectTypeName).append("/").append(viewBean.getId()).toString();
        String gridSessionKey = new StringBuilder(objectProfile.getObjectProfileId().toString()).append("/").append(gridKey).toString();

        // Grid and analytics bar configuration is sent only once per session
        if (session.getAttribute(gridSessionKey) == null) {
            FeatureConfigurationController fcc = getFeatureConfigurationController();
            FeatureConfigurations config = fcc.getConfigByCategory(request, null, null, gridKey, response);
            // A missing configuration is sent as an empty string, not as JSON.
            String configString = (config == null) ? "" : mapper.writeValueAsString(config);
            model.addAttribute("gridConfiguration", configString);

            config = fcc.getConfigByCategory(request, null, null, new StringBuilder("opAnalyticsBar/").append(objectTypeName).toString(), response);
            configString = (config == null) ? "" : mapper.writeValueAsString(config);
            model.addAttribute("analyticsBarConfiguration", configString);

            model.addAttribute("setGridConfiguration", true);
            session.setAttribute(gridSessionKey, true);
        }

        // Records the filtered list as the current navigational view for this type, after all
        // model data is in place.
        FilterUtil.setCurrentNavigationalView(objectTypeName, "filteredList", request);

        return viewName;
    }

    /**
     * The redirect has already been sent on the response, so the empty view name only ends handler
     * processing.
     */
    private String redirectToFolderView(HttpServletRequest request, HttpServletResponse response) throws IOException {
        ResponseUtil.sendRedirect(request, response, ViewUtil.getFolderViewUrl(request));
        return ""; // Pretend that nothing happened.
            // This controller method is responding to a special redirect requirement.
    }    
    
    /**
     * Redirect back to root of the application.
     * 
     * @param request
     * @param response
     * @return no view required, since this page is never actually returned
     * @throws IOException
     */    
    private String redirectToHomePage(HttpServletRequest request, HttpServletResponse response) throws IOException {
        // The home page is "/home.do" under the application's context path.
        ResponseUtil.sendRedirect(request, response, new StringBuilder(request.getContextPath()).append("/home.do").toString());
        return ""; // Pretend that nothing happened.
            // This controller method is responding to a special redirect requirement.
    }    
    
    /**
     * Get a filter object based on the internal name (filter) or the object
     * ID (filterId) that is given.
     *
     * @param filter
     * @param filterId
     * @param cTypeId
     * @param request
     * @param response
     * @return a filter object or null if none was found
     */
    protected QueryDefinition initFilter(final String filter,
                                         final String filterId,
                                         final ContentTypeId cTypeId,
                                         final HttpServletRequest request,
                                         final HttpServletResponse response) throws Exception {

        // A numeric filterId wins over the internal name; if neither is given, or the definition
        // is not found, the result is null.
        QueryDefinition qDef = null;
        SearchService sSvc = HttpContext.getSearchService(request);

        try {
            if (StringUtil.isLong(filterId)) {
                qDef = sSvc.getQueryDefinition(new QueryDefinitionId(Long.parseLong(filterId)));
            } else if (StringUtil.isGood(filter)) {
                qDef = sSvc.getQueryDefinition(cTypeId, filter);
            }
        } catch (QueryDefinitionNotFoundException ex) {
            // Ignore;
        }

        // Only a filter with visibility value 8 that belongs to the user's profile is stored as
        // the type's current filter. Other filters are still returned but leave no state behind.
        if (qDef != null && qDef.getVisibility() == 8) {
            ObjectProfile profile = AdminClient.getObjectProfile(request);
            if (profile != null) {
                if (FilterUtil.isFilterInProfile(cTypeId, qDef.getQueryDefinitionId(), profile.getObjectProfileId(), request)) {
                    QueryDefWrapper wrapper = new QueryDefWrapper(qDef.getQueryDefinitionId().toString(), "");
                    ContentType cType = MetadataCache.getContentType(cTypeId);
                    // The wrapper and the definition are both keyed by the type's name, not its
                    // id.
                    FilterUtil.setQueryDefWrapper(cType.getName(), wrapper, request);
                    FilterUtil.setQueryDefinition(request, cType.getName(), qDef);
                }
            }
        }

        return qDef;
    }

    protected ViewBean getViewBean(String objectTypeIdStr, ProfileViewId viewId, ViewController viewController, HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Report fragments are always requested combined for this page.
        boolean combineReportFrags = true;
        ViewBean viewBean = viewController.getViewFromId((viewId == null) ? 0L : viewId.getId(), objectTypeIdStr, combineReportFrags, request, response);
        return viewBean;
    }


    /*
     * here everything that gives a dynamic title that is set at runtime should
     * be done, e.g. load some metadata to give a more or less dynamic view
     * title
     */
    @Override
    protected String getViewTitle(final HttpServletRequest request,
                                  final Model model) throws LocaleNotFoundException, OpenpagesSessionException, OpenpagesServiceException {

        // The id comes from the model as a string, and the title is the type's plural label in the
        // request's locale.
        ContentTypeId id = StringUtil.stringToContentTypeId((String) model.asMap().get("objectTypeId"));
        I18NContentTypeString objectNameString = I18NClient.getObjectTypeString(id, request);
        return objectNameString.getPluralLabel();
    }

    @Override
    protected String getViewIcon(HttpServletRequest request, Model model) {
        // The icon is chosen by the object type name stored in the model.
        return CommonUtil.getViewIconForObject(request, (String)model.asMap().get("objectTypeName"));
    }

    /**
     * Each factory returns a new controller per call; tests or subclasses can override them to
     * supply other instances.
     */
    protected FilterController getFilterController() {
        return new FilterController();
    }

    protected ViewController getViewController() {
         return new ViewController();
    }

    protected ObjectController getObjectController() {
        return new ObjectController();
    }
    
    protected FeatureConfigurationController getFeatureConfigurationController() {
        return new FeatureConfigurationController();
    }

    /**
     * Delegates with the numeric part of the content type id.
     */
    protected List<OptionBean> getJsonViewList(ObjectController objectController, ContentTypeId id, HttpServletRequest request, HttpServletResponse response) throws Exception {
        return objectController.getObjectViews(id.getId(), request, response);
    }

    /**
     * The first page is always requested. A page size of "20" gives the range "0-19".
     */
    protected List<Map<String,Object>> getJsonObjects(HttpServletRequest request, HttpServletResponse response, String objectTypeIdStr, ObjectsController.JsonObjectsAdditionalInfo jsonObjectsAdditonalInfo) throws Exception {
        ObjectsController oc = new ObjectsController();
        String pageSizeSetting = getFlvPageSizeSetting();
        StringBuilder range = new StringBuilder("0-");
        // A non-numeric registry value throws NumberFormatException here; in showFlvPage that is
        // caught, and the page then gets "null" as initial data.
        range.append(Integer.valueOf(pageSizeSetting).intValue() - 1);
        List<Map<String,Object>> jsonObjects = oc.getJsonObjects(request, response, objectTypeIdStr, range.toString(), jsonObjectsAdditonalInfo);
        return jsonObjects;
    }

    protected String getFlvPageSizeSetting() {
        // Falls back to "20" when the registry entry is absent; the same string is sent to the
        // page as pageSize.
        return Registry.getStringValue("/OpenPages/Applications/GRCM/Filtered List/Page Size", "20");
    }

    /**
     * Returns the filter list already serialized by the filter controller, so it goes into the
     * model without further mapping.
     */
    protected String getFilterListJson(FilterController filterController, String objectTypeName, HttpServletRequest request) throws Exception {
         return filterController.load(objectTypeName, request);
    }

    
    @Override
    protected String getHelpContextPath(HttpServletRequest request, String viewName) throws OpenpagesSessionException, OpenpagesServiceException, LocaleNotFoundException {
        // This page has no help context.
        String helpContext = "";
         helpContext = "";
        return helpContext;
    }

    /**
     * Add the URL for the folder view, so we can link back to the folder view, if enabled
     * @param request
     * @param model
     */
    private void addFolderViewUrl(HttpServletRequest request, Model model) {
        // Builds an inline JavaScript call string, for example openpages.html.navigate(event,
        // this, '<folder view url>');, which the page uses as a click handler.
        StringBuffer buffer = new StringBuffer();
        
        buffer.append("openpages.html.navigate").append("(event, this, '");
        buffer.append(ViewUtil.getFolderViewUrl(request));
        buffer.append("');");        
        model.addAttribute("folderViewUrl", buffer.toString());
    }    
    
    protected ContentType validateContentTypeParams(String id, String name) {
         ContentType cType = null;
         // An integer id string is tried first; the name is consulted only when the id is not an
         // integer.
         if (StringUtil.isInteger(id)) {
             cType = MetadataCache.getContentType(StringUtil.stringToContentTypeId(id));
         }
         else if (StringUtil.isGood(name)) {
             cType = MetadataCache.getContentType(name);
         }

         return cType;
    }

    @Override
    protected String getTreeContextStart(final String objectTypeName, HttpServletRequest request) {
        // For type "Risk" the tree context starts at "compliance.objectFolderView.Risk".
        return new StringBuilder("compliance.objectFolderView.").append(objectTypeName).toString();
    }
}
