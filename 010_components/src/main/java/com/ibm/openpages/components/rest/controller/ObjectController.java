package com.ibm.openpages.components.rest.controller;

import com.ibm.openpages.components.common.bean.OptionBean;
import com.ibm.openpages.components.common.bean.ResourceBean;
import com.ibm.openpages.components.common.util.CommonUtil;
import com.ibm.openpages.components.common.util.ObjectConverter;
import com.ibm.openpages.components.common.util.ResourceUtil;
import com.ibm.openpages.components.common.util.ViewUtil;
import com.openpages.apps.common.admin.AdminClient;
import com.openpages.apps.common.classifier.ClassifierConfigService;
import com.openpages.apps.common.i18n.I18NClient;
import com.openpages.apps.common.objectprofile.ObjectProfileUtil;
import com.openpages.apps.common.resource.ResourceClient;
import com.openpages.apps.common.state.PageParameter;
import com.openpages.apps.common.state.PageParameterUtil;
import com.openpages.apps.common.state.PageParameters;
import com.openpages.apps.common.state.PageStateUtil;
import com.openpages.apps.common.tools.xss.BaseXSSFilter;
import com.openpages.apps.common.tools.xss.XSSFilterImpl;
import com.openpages.apps.common.util.HttpContext;
import com.openpages.apps.sosa.util.MenuUtil;
import com.openpages.aurora.service.repository.security.AccessDeniedException;
import com.openpages.sdk.OpenpagesServiceException;
import com.openpages.sdk.OpenpagesSessionException;
import com.openpages.sdk.admin.ErrorMessageCache;
import com.openpages.sdk.admin.objectprofile.IProfileView;
import com.openpages.sdk.admin.objectprofile.ObjectProfile;
import com.openpages.sdk.admin.objectprofile.ObjectProfileCache;
import com.openpages.sdk.admin.objectprofile.ObjectProfileId;
import com.openpages.sdk.admin.objectprofile.ProfileFieldOrder;
import com.openpages.sdk.admin.objectprofile.ProfileObjectType;
import com.openpages.sdk.admin.objectprofile.ProfileViewId;
import com.openpages.sdk.admin.registry.Registry;
import com.openpages.sdk.i18n.I18NObjectProfileViewString;
import com.openpages.sdk.i18n.LocaleId;
import com.openpages.sdk.metadata.ContentTypeId;
import com.openpages.sdk.metadata.PropertyTypeId;
import com.openpages.sdk.repository.Label;
import com.openpages.sdk.repository.LabelId;
import com.openpages.sdk.repository.LabelNotFoundException;
import com.openpages.sdk.repository.Resource;
import com.openpages.sdk.repository.ResourceId;
import com.openpages.sdk.repository.ResourceLockedException;
import com.openpages.sdk.repository.ResourceNotFoundException;
import com.openpages.sdk.repository.ResourceOptions;
import com.openpages.sdk.repository.ResourceSummary;
import com.openpages.sdk.repository.ResourceVersionNotFoundException;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;

/**
 * Rest service for object controller. This controller supports
 * operations for objects of any type
 */
@Controller
public class ObjectController extends BaseRestController {
    
    /**
     * Used only to pass through to ResourceUtil.createObject; no other method of this controller
     * reads it.
     */
    @Autowired
    private ClassifierConfigService classifierConfigService;
    
    /**
     * Gets the object with the given id
     * 
     * @param id id of the object
     * @param includeOnDemand whether to return on demand properties or not
     * @param viewName the name of the view for which properties should be retrieved. Can be null.
     * @param request http servlet request
     * @param response http servlet response
     * @return object represented by the given id
     */
    @RequestMapping(value = "object/id/{id}", method = RequestMethod.GET, headers = "Accept=application/json")
    @ResponseBody()
    public ResourceBean getObject(@PathVariable long id, 
                                  @RequestParam(value = "includeOnDemand",
                                                required = false,
                                                defaultValue = "false") boolean includeOnDemand,
                                  @RequestParam(value = "viewName",
                                                required = false) String viewName,
                                  HttpServletRequest request,
                                  HttpServletResponse response) throws Exception {
        ResourceId resourceId = new ResourceId(id);
        ResourceOptions resourceOptions = new ResourceOptions();
        
        // Retrieve large text data only when on demand properties are requested.
        resourceOptions.setRetrieveLargeTextData(includeOnDemand);
        
        // The resource is loaded before the view lookup because the view's object type is found
        // from the resource's content type id.
        Resource resource = ResourceClient.getResource(resourceId, resourceOptions, request);
        
        // These three stay null when no viewName is given, and the converter then receives nulls.
        // With a viewName, all three are set together.
        ProfileViewId profileViewId = null;
        ObjectProfileId profileId = null;
        Map<PropertyTypeId, ProfileFieldOrder> propertyTypeIds = null;
        if ( viewName != null ) {
            // Only the profile id is taken from the request's profile; the full profile is then
            // read from ObjectProfileCache by that id.
            profileId = AdminClient.getObjectProfile(request).getObjectProfileId();
            ObjectProfile objectProfile = ObjectProfileCache.getProfile(profileId);
            ProfileObjectType profileObjectType = objectProfile.getObjectType(resource.getContentTypeId());
            IProfileView fieldView = ViewUtil.getView(viewName, profileObjectType, request);
            profileViewId = fieldView.getViewId();
            // The map covers both the view's own fields and controller fields, keyed by property
            // type id with each field's order.
            propertyTypeIds = ObjectProfileUtil.getViewAndControllerPropertyTypeIds(request, profileId, profileViewId);
        }
        
        // Check if the selected reporting period is finalized.
        Label selectedReportingPeriod = CommonUtil.getReportingPeriod(request, null);
        // The finalized flag is worked out for the period selected in this request and passed to
        // the converter alongside the view data.
        boolean inFinalRp = CommonUtil.isFinalized(selectedReportingPeriod);
        
        ResourceBean resourcePojo = ObjectConverter.createResourceBean(resource, request, inFinalRp, includeOnDemand, true,
                profileId, profileViewId, propertyTypeIds);
        
        return resourcePojo;
    }
    
    /**
     * Creates an object, either a File object or a document with rich text
     * 
     * @param request servlet request
     * @param response servlet response
     * @param saveAsDraft whether to save the object as a draft
     * @param createFromObjectId the id of the object to create a cloned object from
     * @param viewName if a cloned object is being created, this is used to determine which field values need cloning
     * @param inputJSON jason input for the object
     * @return id of the created object and the URL the client should navigate to
     * @throws Exception
     */
    @RequestMapping(value = "object/id", method = RequestMethod.POST, headers = "Content-Type=multipart/form-data",
                    produces = "text/html; charset=UTF-8")
    @ResponseBody
    public String createFileObject(HttpServletRequest request,
                                   HttpServletResponse response,
                                   @RequestParam(value = "saveAsDraft", required = false) boolean saveAsDraft,
                                   @RequestParam(value = "createFromObjectId", required = false) String createFromObjectId,
                                   @RequestParam(value = "viewName", required = false) String viewName,
                                   @RequestParam("createData") String inputJSON,
                                   @RequestParam("uploadedfile") MultipartFile file,
                                   @RequestParam(value = "ignoreAutoRemediateFileNameSetting", required = false) boolean ignoreAutoRemediateFileNameSetting ) throws Exception {
        // Validate the input against XSS
        boolean valid = XSSFilterImpl.getFilter().validate(inputJSON, BaseXSSFilter.XSSCharsets.UTF8, false, request, response);
        // Only the JSON text is checked, and the check runs before createObject, so a failed check
        // throws before any object is written.
        if(!valid){
            // Uses the same cached message code as the questionnaire attachment upload's check.
            OpenpagesSessionException ex = new OpenpagesSessionException(null, ErrorMessageCache.getMessage(-48), null, null);
            throw ex;
        }
        String retVal=createObject(request, response, saveAsDraft, createFromObjectId, viewName, inputJSON, file, ignoreAutoRemediateFileNameSetting);
        // The result is wrapped in a textarea element and served as text/html. Callers must strip
        // the wrapper to reach the JSON built by createObject.
        return new StringBuilder("<textarea>").append(retVal).append("</textarea>").toString();

    }
    
    /**
     * The JSON-body variant has no file, so it passes null and false; the registry setting then
     * always decides name remediation.
     */
    @RequestMapping(value = "object/id", method = RequestMethod.POST, headers = "Content-Type=application/json")
    @ResponseBody()
    public String createObject(HttpServletRequest request,
                               HttpServletResponse response,
                               @RequestParam(value = "saveAsDraft", required = false) boolean saveAsDraft,
                               @RequestParam(value = "createFromObjectId", required = false) String createFromObjectId,
                               @RequestParam(value = "viewName", required = false) String viewName,
                               @RequestBody String inputJSON) throws Exception {
        
        // With a null file, the response never carries updatedName.
        return createObject(request, response, saveAsDraft, createFromObjectId, viewName, inputJSON, null, false);
    }
    
    /**
     * Shared creation path for both POST endpoints. Returns a hand-built JSON string with
     * resourceId, the URL-encoded detailPageUrl and, for uploads only, updatedName.
     */
    private String createObject( HttpServletRequest request,
                               HttpServletResponse response,
                               boolean saveAsDraft,
                               String createFromObjectId,
                               String viewName,
                               String inputJSON, 
                               MultipartFile file,
                               boolean ignoreAutoRemediateFileNameSetting) throws Exception {
        // if the Auto Naming remediate name setting is set to true, find a unique name
        boolean autoRemediateFileName = true;
        // When the caller asks to ignore the setting, remediation stays on. Otherwise the registry
        // value decides, with true passed as the fallback.
        if(!ignoreAutoRemediateFileNameSetting) {
            autoRemediateFileName = Registry.getBooleanValue(
                    "/OpenPages/Applications/GRCM/Auto Naming/SOXDocument/Auto Remediate Duplicate File Names", true);
        }
                
        // create the object and navigate to object detail page if request is in the context of a tree
        Resource resource = ResourceUtil.createObject( request, response, 
                                                       classifierConfigService,
                                                       saveAsDraft, 
                                                       createFromObjectId, 
                                                       viewName, inputJSON, file, autoRemediateFileName);
        
        // 201 Created is set for both endpoints, including the multipart one that returns a
        // textarea-wrapped body.
        response.setStatus(HttpStatus.CREATED.value());
        
        // get the URL to navigate to
        // The detail page will be blank if the request is not from a tree context
        String detailPageUrl;
        // Without a tree context detailPageUrl stays empty, so the returned URL is just the
        // context path; for example "/ctx" is returned as "%2Fctx".
        if (HttpContext.getTreeContext(request) != null) {
            detailPageUrl = "/".concat(com.openpages.apps.common.util.ResourceUtil.getViewObjectUrl(resource,request));
        } else {
            detailPageUrl = "";
        }
        
        PageParameters parameters = PageParameterUtil.get(request);
        
        PageParameter newPrimary = PageParameterUtil.assembleParameter(resource, request);
        // The new resource becomes the primary parameter, while context, child and parent are
        // copied from the current page parameters. The "child" association state is then updated
        // from this set.
        PageParameters newParameters = new PageParameters(parameters.getContext(), newPrimary, parameters.getChild(),
                                                          parameters.getParent());
        PageStateUtil.updateAssociatedObjectState(newParameters, "child", null, null, request);
        
        String url = request.getContextPath() + detailPageUrl;
        // URLEncoder does form encoding, so "/" becomes "%2F" and a space becomes "+". For example
        // "/ctx/a b" becomes "%2Fctx%2Fa+b", and the client must decode it before navigating.
        url = URLEncoder.encode(url, "UTF-8");
        
        // Check if resource name is updated 
        String updatedFileNameString = "";
        // Only uploads can end up with a stored name that differs from the sent one, such as when
        // a unique name was chosen.
        if(file != null) {
            String fileOriginalName = file.getOriginalFilename();
            String fileResourceName = resource.getName();
            if(!fileOriginalName.equals(fileResourceName)) {
                // With file "a.pdf" stored as "b.pdf", this gives `, "updatedName":"b.pdf"`, which
                // is placed just before the closing brace.
                updatedFileNameString = "," + " " + "\"updatedName\":" + "\"" + escapeJsonValue(fileResourceName) + "\"";   
            }
        }

        // return URL and created Resource Id
        return "{" + "\"resourceId\":" + "\"" + resource.getResourceId().toString() + "\"" + "," + " "
        + "\"detailPageUrl\":" + "\"" + url + "\"" + updatedFileNameString + "}";

    }
    
    /**
     * Escapes a value for a JSON string literal, also escaping characters that are special in HTML.
     */
    private static String escapeJsonValue(String value) {
        StringBuilder sb = new StringBuilder();
        for (char c : value.toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20 || c == '<' || c == '>' || c == '&' || c == '\'') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
    
    /**
     * Gets the objects which are of the given content type id, in the current reporting period and on the currently selected tree.
     * 
     * @param id id associated with the object
     * @param request http servlet request
     * @param response http servlet response
     * @return List of ResourceBeans of the given content type id that are in the root folder
     * @throws OpenpagesServiceException
     * @throws OpenpagesSessionException
     * @throws AccessDeniedException
     * @throws ResourceNotFoundException
     * @throws LabelNotFoundException
     * @throws ResourceLockedException
     * @throws com.openpages.sdk.repository.AccessDeniedException
     * @throws ResourceVersionNotFoundException
     */
    @RequestMapping(value = "object/contentTypeId/{id}", method = RequestMethod.GET,
                    headers = "Accept=application/xml, application/json")
    @ResponseBody
    public List<ResourceBean> getObjectsByContentTypeId(@PathVariable long id,
                                                        HttpServletRequest request,
                                                        HttpServletResponse response) throws OpenpagesServiceException,
                                                                                     OpenpagesSessionException,
                                                                                     AccessDeniedException,
                                                                                     ResourceNotFoundException,
                                                                                     LabelNotFoundException,
                                                                                     ResourceLockedException,
                                                                                     com.openpages.sdk.repository.AccessDeniedException,
                                                                                     ResourceVersionNotFoundException {
        List<ResourceBean> resourceList = new ArrayList<ResourceBean>();
        ContentTypeId contentTypeId = new ContentTypeId(id);

        // The search covers only the root folder of the currently selected tree, not the whole
        // repository.
        ResourceSummary resourceSummary = ResourceClient.getRootFolder(request);
        ResourceId folderId = resourceSummary.getResourceId();
        
        // get reporting period filter based on the currently selected reporting period
        LabelId labelId = ResourceClient.getReportingPeriodSelection(request);
        // The label id is the user's current reporting period selection, so the same content type
        // id can return different lists per period.
        List<Resource> resources = ResourceClient.findResources(folderId, contentTypeId, labelId, request);
        
        // The beans carry only id, name, description and full path. No properties or view data are
        // converted here, unlike getObject.
        for (Resource resource : resources) {
            ResourceBean resourcePojo = new ResourceBean();
            resourcePojo.setId(String.valueOf(resource.getResourceId().getId()));
            // The stored name is requested untranslated, so the list shows it rather than a
            // localized label.
            resourcePojo.setName(resource.getName(false /* DoNotTranslate */));
            resourcePojo.setDescription(resource.getDescription());
            resourcePojo.setFullPath(resource.getFullPath());
            resourceList.add(resourcePojo);
        }

        return resourceList;
    }

    /**
     * Gets the views that are available for the given object and the view currently selected by the user
     * 
     * @param id
     *            User-defined object type id
     * @param request
     *            http servlet request
     * @param response
     *            http servlet response
     * @return a list of OptionBeans representing the views available for an object.
     * @throws Exception
     */
    @RequestMapping(value = "object/views/{id}", method = RequestMethod.GET, produces = "application/json")
    @ResponseBody()
    public List<OptionBean> getObjectViews(@PathVariable long id, HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        ObjectProfile objectProfile = AdminClient.getObjectProfile(request);
        ContentTypeId contentTypeId = new ContentTypeId(id);
        ProfileObjectType profileObjectType = objectProfile.getObjectType(contentTypeId);

        List<OptionBean> options = new ArrayList<OptionBean>();
        List<IProfileView> views = ViewUtil.getNavigationalViews(profileObjectType, request);
        // The session keeps the chosen view per object type, keyed by the id as a string. When
        // none is stored, the default among the navigational views is used.
        ProfileViewId selectedViewId = MenuUtil.getViewIdFromSession(request, String.valueOf(id));
        if (selectedViewId == null) {
            IProfileView defaultView = ViewUtil.getDefaultView(views);
            selectedViewId = defaultView.getViewId();
        }

        // The locale is fetched once and used for every non-Folder, non-Filtered-List view label.
        LocaleId localeId = I18NClient.getCurrentUserLocale(request).getLocaleId();
        for (IProfileView view : views) {
            String lclTxt = null;
            String link = view.getViewId().toString();
            // When the selected id is -2, no regular view is marked selected; only the Folder view
            // is, as set below.
            boolean selected = (selectedViewId.getId() == -2) ? false : view.getViewId().equals(selectedViewId);
            if ("Folder".equals(view.getViewTypeName())) {
                lclTxt = I18NClient.getApplicationText("com.object.type.folder.view", request);
                // The Folder view links to the folder view URL with "&view=Folder" appended
                // instead of to its view id, and its label comes from application text.
                link = ViewUtil.getFolderViewUrl(request) + "&" + "view" + "=" + "Folder";
                selected = (selectedViewId.getId() == -2);
            }
            else if ("Filtered List".equals(view.getViewTypeName())) {
                lclTxt = I18NClient.getApplicationString("com.object.type.filtered.list.view", request).getTranslatedString();
            }
            else {
                // Other views take their label from the localized object string for their view id.
                // The cast requires that lookup to return a view string.
                I18NObjectProfileViewString viewString = (I18NObjectProfileViewString)I18NClient.getObjectString(view.getViewId(),
                        localeId, request);
                lclTxt = viewString.getName();
            }
            // Options keep the order returned by getNavigationalViews.
            options.add(new OptionBean(lclTxt, link, selected));
        }
        return options;
    }
}
