/*
 * Builds the data for a Deck activity widget that shows one object through a configured profile
 * view, along with objects linked to it. fetchData resolves the object profile from the deck
 * configuration and looks up the view by name. It then gets view metadata through fetchMetaData
 * and collects the object itself, its children reachable through the view's child views, and the
 * parents named in parentViews, turning each into a bean through resourceToData. It then uses the
 * attachmentList setting to decide whether to add the object's attached files, and adds
 * field-level read and write restrictions from retrieveFLSAnotation. The three configured fields
 * are set through their setters and read during fetchData.
 */
package com.ibm.openpages.components.deck;

import com.ibm.openpages.api.OpenPagesException;
import com.ibm.openpages.components.common.bean.ContentTypeBean;
import com.ibm.openpages.components.common.bean.ResourceBean;
import com.ibm.openpages.components.common.bean.ViewBean;
import com.ibm.openpages.components.common.util.CommonUtil;
import com.ibm.openpages.components.common.util.ObjectConverter;
import com.ibm.openpages.components.common.util.ViewUtil;
import com.ibm.openpages.components.rest.controller.ViewController;
import com.openpages.apps.common.objectprofile.ObjectProfileUtil;
import com.openpages.apps.common.util.HttpContext;
import com.openpages.apps.service.object.AssociatedObjects;
import com.openpages.apps.service.object.ObjectService;
import com.openpages.apps.service.util.ObjectProfileViewUtil;
import com.openpages.apps.sosa.SosaClient;
import com.openpages.sdk.OpenpagesSession;
import com.openpages.sdk.admin.AdminService;
import com.openpages.sdk.admin.objectprofile.FieldView;
import com.openpages.sdk.admin.objectprofile.IProfileView;
import com.openpages.sdk.admin.objectprofile.ObjectProfile;
import com.openpages.sdk.admin.objectprofile.ObjectProfileId;
import com.openpages.sdk.admin.objectprofile.ProfileFieldOrder;
import com.openpages.sdk.admin.objectprofile.ProfileObjectType;
import com.openpages.sdk.admin.objectprofile.ProfileViewId;
import com.openpages.sdk.admin.objectprofile.PropertyTypeField;
import com.openpages.sdk.application.repository.ObjectSW;
import com.openpages.sdk.application.util.ObjectPropertyUtil;
import com.openpages.sdk.metadata.ContentTypeId;
import com.openpages.sdk.metadata.MetaDataService;
import com.openpages.sdk.metadata.MetadataCache;
import com.openpages.sdk.metadata.PropertyTypeId;
import com.openpages.sdk.repository.Label;
import com.openpages.sdk.repository.LabelId;
import com.openpages.sdk.repository.NodeListOptions;
import com.openpages.sdk.repository.Property;
import com.openpages.sdk.repository.RepositoryService;
import com.openpages.sdk.repository.Resource;
import com.openpages.sdk.repository.ResourceId;
import com.openpages.sdk.repository.ResourceNode;
import com.openpages.sdk.repository.ResourceOptions;
import com.openpages.sdk.repository.SetId;
import com.openpages.sdk.search.SearchCriteria;
import com.openpages.sdk.search.SimpleCondition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.codehaus.jackson.map.annotate.JsonSerialize;

public class DeckActivityViewWidget extends DeckWidget {
    private static final Logger logger = Logger.getLogger(DeckActivityViewWidget.class);
    /**
     * Name of the profile view used for the object; fetchData throws an OpenPagesException if the
     * profile's object type has no view of this name. Like the other annotated fields, it is left
     * out of JSON output while null.
     */
    @JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
    private String activityView;
    /**
     * Attachment display mode: null or "auto" shows files unless a child view lists one of the
     * attachment content types, "show" always shows them, and any other value hides them. The
     * comparison is case-sensitive, so "Show" hides the files.
     */
    @JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
    private String attachmentList;
    /**
     * Each map names a parent content type under "type" and the parent view under "activityView";
     * a null type is replaced by an empty type string before lookup.
     */
    @JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
    private List<Map<String, String>> parentViews;
    public String getActivityView() {
	return activityView;
    }

    public void setActivityView(String activityView) {
	this.activityView = activityView;
    }

    public String getAttachmentList() {
	return attachmentList;
    }

    public void setAttachmentList(String attachmentList) {
	this.attachmentList = attachmentList;
    }

    public List<Map<String, String>> getParentViews() {
	return parentViews;
    }

    public void setParentViews(List<Map<String, String>> parentViews) {
	this.parentViews = parentViews;
    }

    /**
     * Reads "objectType" and "objectId" from queryParams; objectId must parse as a long, so a
     * missing or non-numeric value ends the call with an exception before any lookup. The result
     * map holds "meta" with the view bean, "data", "showFiles", "fls" and, only when files are
     * shown, "files".
     */
    @Override
    public Map<String, Object> fetchData(HttpServletRequest request, HttpServletResponse response, Map<String, String> queryParams) throws Exception {
	DeckConfig config = configService.getDeckConfig(request);
	String profileName = config.getProfile();
	String objectType = queryParams.get("objectType");
	String objectId = queryParams.get("objectId");
	ResourceId resourceId = new ResourceId(Long.parseLong(objectId));

	OpenpagesSession session = HttpContext.getOpenpagesSession(request);
	AdminService service = session.getAdminService();
	ContentTypeId contentTypeId = ViewUtil.getContentTypeId(objectType, "");
	// The profile name comes from the deck configuration, not from the request, and the object
	// type is resolved inside that profile.
	ObjectProfile objectProfile = service.getObjectProfile(profileName);
	ProfileObjectType profileObjectType = objectProfile.getObjectType(contentTypeId);
	IProfileView profileView = ViewUtil.getViewByName(activityView, profileObjectType);
	if (profileView == null) {
	    throw new OpenPagesException("Activity view " + activityView + " not found for profile " + profileName + ". Please fix Deck configuration");
	}
	Map<String, Object> map = new HashMap<>();

	// Parent view beans are attached to this same bean below, and the bean is placed in the meta
	// map, so the client sees the parents nested inside the view metadata.
	ViewBean viewBean = fetchMetaData(request, response, objectProfile, profileView, contentTypeId);
	Map<String, Object> metaMap = new HashMap<>();
	// Each parent entry is resolved against the same profile; a bad type or an unknown view stops
	// the whole fetch with an exception naming the deck activity view.
	if (parentViews != null) {
	    List<ViewBean> parentViewBeans = new ArrayList<ViewBean>();
	    for (Map<String, String> parentView : parentViews) {
		String parentObjectType = parentView.get("type");
		String parentViewName = parentView.get("activityView");
		ContentTypeId parentContentTypeId = null;
		try {
		    // if the parent type is not specified, use the default type
		    if (parentObjectType == null) {
			parentObjectType = "";
		    }
		    parentContentTypeId = ViewUtil.getContentTypeId(parentObjectType, "");
		} catch (Exception ex) {
		    // Any failure of the type lookup is turned into an OpenPagesException that names the
		    // type and the deck activity view.
		    throw new OpenPagesException("Parent content type " + parentObjectType + " not found for Deck activity view " + activityView + ". Please fix Deck configuration");
		}
		ProfileObjectType parentProfileObjectType = objectProfile.getObjectType(parentContentTypeId);
		IProfileView parentProfileView = ViewUtil.getViewByName(parentViewName, parentProfileObjectType);
		if(parentProfileView == null) {
		    throw new OpenPagesException("Parent activity view " + parentViewName + " not found for Deck activity view " + activityView + ". Please fix Deck configuration");
		}
		ViewBean parentViewBean = fetchMetaData(request, response, objectProfile, parentProfileView, parentContentTypeId);
		parentViewBeans.add(parentViewBean);
	    }
	    viewBean.setParentViews(parentViewBeans);
	}
	metaMap.put("view", viewBean);
	map.put("meta", metaMap);
	// The data list keeps a fixed order: index 0 is the object itself, then child resources
	// grouped by child view, then parent resources grouped by parent view. Each entry is tagged
	// with its view id and name.
	List<Map<String, Object>> data = new ArrayList<>();
	Resource resource = fetchResource(request, response, resourceId, objectProfile, profileView, contentTypeId);
	data.add(resourceToData(request, response, resource, objectProfile, profileView, contentTypeId));
	// Starts true and is cleared only when a child view shows one of the attachment content types,
	// which in "auto" mode hides the separate file list.
	boolean includeAttachmentsList = true;
	// Find the attached files list if required
	List<Long> attachmentTypeIds = getAttachmentTypeIds(request);

	if (viewBean.getChildViews() != null) {
	    for (ViewBean relatedViewBean : viewBean.getChildViews()) {
		// The child bean's string id is parsed back into a ProfileViewId and the view is reloaded
		// from the profile, because the fetch below needs an IProfileView rather than a bean.
		ProfileViewId relatedProfileViewId = new ProfileViewId(Long.parseLong(relatedViewBean.getId()));
		IProfileView relatedProfileView = ObjectProfileViewUtil.getView(relatedProfileViewId, objectProfile.getObjectProfileId(), HttpContext.getOpenpagesSession(request));
		// Only the first content type of the view is used; a view bean with an empty content type
		// list fails here with an IndexOutOfBoundsException.
		ContentTypeBean relatedContentTypeBean = relatedViewBean.getContentTypes().get(0);
		ContentTypeId relatedContentTypeId = new ContentTypeId(Long.parseLong(relatedContentTypeBean.getId()));
		// do not show attachments if related view is child attachment view
		if (attachmentTypeIds.contains(relatedContentTypeId.getId())) {
		    includeAttachmentsList = false;
		}
		// Children are looked up from the original object through the main view, restricted to
		// this child view's content type.
		List<Resource> relatedResources = fetchRelatedResources(request, response, resourceId, objectProfile, profileView, relatedProfileView, relatedContentTypeId);
		for (Resource relatedResource : relatedResources) {
		    data.add(resourceToData(request, response, relatedResource, objectProfile, relatedProfileView, relatedContentTypeId));
		}
	    }
	}
	// Walks the parent view beans attached above, when parentViews is configured; parents are
	// found by walking associations upward from the object rather than through the main view.
	if (viewBean.getParentViews() != null) {
	    for (ViewBean relatedViewBean : viewBean.getParentViews()) {
		ProfileViewId relatedProfileViewId = new ProfileViewId(Long.parseLong(relatedViewBean.getId()));
		IProfileView relatedProfileView = ObjectProfileViewUtil.getView(relatedProfileViewId, objectProfile.getObjectProfileId(), HttpContext.getOpenpagesSession(request));
		ContentTypeBean relatedContentTypeBean = relatedViewBean.getContentTypes().get(0);
		ContentTypeId relatedContentTypeId = new ContentTypeId(Long.parseLong(relatedContentTypeBean.getId()));
		List<Resource> relatedResources = fetchRelatedParentResources(request, response, resourceId, objectProfile, profileView, relatedProfileView, relatedContentTypeId);
		for (Resource relatedResource : relatedResources) {
		    data.add(resourceToData(request, response, relatedResource, objectProfile, relatedProfileView, relatedContentTypeId));
		}
	    }
	}
	map.put("data", data);
	boolean showFiles = true;
	// Example: with attachmentList null and a child view whose content type is SOXDocument,
	// includeAttachmentsList is false, so showFiles is false and no "files" key is added.
	if (attachmentList == null || attachmentList.equals("auto")) {
	    if (!includeAttachmentsList) {
		showFiles = false;
	    }
	} else {
	    if (attachmentList.equals("show")) {
		showFiles = true;
	    } else { // if attachment value is not "show" nor "auto", then use "hide"
		showFiles = false;
	    }
	}
	if (showFiles) {
	    List<Map<String, Object>> fileList = fetchAssociatedAttachmentList(request, resourceId);
	    map.put("files", fileList);
	}
	// showFiles is always sent, so the client can tell a hidden list from an empty one.
	map.put("showFiles", showFiles);

	// Restrictions are computed for the main object and main view only, not for the related
	// resources in data.
	Map<String, Object> flsInvisibleList = retrieveFLSAnotation(request, resource, profileObjectType, profileView, contentTypeId);
	map.put("fls", flsInvisibleList);
	return map;
    }

    /**
     * Lists the files attached to the object in the reporting period chosen in the request. Each
     * file becomes a map with the file's id, the owning objectId (the same for every entry),
     * author, timestamp, description and filename. A null answer from the lookup is treated as no
     * files, so the result is never null.
     */
    protected List<Map<String, Object>> fetchAssociatedAttachmentList(HttpServletRequest request, ResourceId resourceId) throws Exception {
	LabelId reportingPeriodId = SosaClient.getReportingPeriodSelection(request);
	List<Resource> objectList = SosaClient.getAttachedFiles(resourceId, reportingPeriodId, request);
	if (objectList == null) {
	    objectList = new ArrayList<Resource>();
	}
	List<Map<String, Object>> atatchmentList = new ArrayList<Map<String, Object>>();
	for (Resource objectResource : objectList) {
	    Map<String, Object> atatchment = new HashMap<String, Object>();
	    Long objectResourceId = objectResource.getResourceId().getId();
	    atatchment.put("id", objectResourceId);
	    atatchment.put("objectId", resourceId.getId());
	    atatchment.put("author", objectResource.getCreator());
	    atatchment.put("timestamp", objectResource.getCreationDate());
	    atatchment.put("description", objectResource.getDescription());
	    atatchment.put("filename", objectResource.getName());

	    atatchmentList.add(atatchment);
	}
	return atatchmentList;
    }

    /**
     * Collects field-level restrictions for the fields of the given view, or of the default
     * navigational view when view is null. Each field's property is found by bundle and property
     * name in the latest version of the resource. Unreadable properties go to the hidden list and
     * readable but unwritable ones to the read-only list, so a property lands in at most one list.
     * Entries read propertyTypeId.contentTypeId, and each list is sent as one List.toString string
     * such as "[a.b, c.d]"; a key is absent when its list is empty.
     */
    protected Map<String, Object> retrieveFLSAnotation(HttpServletRequest request, Resource resource, ProfileObjectType profileObjectType, IProfileView view, ContentTypeId contentTypeId) throws Exception {
 	FieldView fieldView = new FieldView();
 	if (view == null) {
 	    List<IProfileView> views = ViewUtil.getNavigationalViews(profileObjectType, request);
 	    fieldView = (FieldView) ViewUtil.getDefaultView(views);
 	} else {
 	    fieldView = (FieldView) view;
 	}
 	List<ProfileFieldOrder> orderedFields = fieldView.getFields();
 	List<String> hiddenProps = new ArrayList<String>();
 	List<String> readOnlyProps = new ArrayList<String>();
 	for (ProfileFieldOrder pfo : orderedFields) {
 	    // Fields unknown to the object type are skipped; every other field is cast to
 	    // PropertyTypeField, so a field of another kind raises a ClassCastException.
 	    PropertyTypeField field = (PropertyTypeField) profileObjectType.getField(pfo.getFieldId());
 	    if (field == null) {
 		continue;
 	    }
 	    String bundleName = field.getBundleName();
 	    String propertyName = MetadataCache.getPropertyType(field.getPropertyTypeId()).getName();
 	    // find the property
 	    Property property = ObjectPropertyUtil.findProperty(bundleName, propertyName, resource.getLatestVersion().getBundles());
 	    if (property != null) { // the resource may not carry this property
 		if (!property.getCanRead()) {
 		     hiddenProps.add(property.getPropertyType().getPropertyTypeId().toString() + "." + contentTypeId.toString());
 		} else if (!property.getCanWrite()) {
 		    readOnlyProps.add(property.getPropertyType().getPropertyTypeId().toString() + "." + contentTypeId.toString());
 		}
 	    }
 	}
 	Map<String, Object> result = new HashMap<String, Object>();
 	if (hiddenProps.size() > 0) {
 	    result.put("flsInvisible", hiddenProps.toString());
 	}
 	if (readOnlyProps.size() > 0) {
 	    result.put("flsReadOnly", readOnlyProps.toString());
 	}
 	return result;
     }
   
    /**
     * Delegates to ViewController.getView for the given view, profile and content type, and
     * returns its view bean unchanged.
     */
    protected ViewBean fetchMetaData(HttpServletRequest request, HttpServletResponse response, ObjectProfile objectProfile, IProfileView profileView, ContentTypeId contentTypeId) throws Exception {
    	boolean combineReportFrags = false;
        ViewController controller = new ViewController();
        ViewBean viewBean = controller.getView(profileView.getViewId(), objectProfile.getObjectProfileId(), contentTypeId, false, request, response);
        return viewBean;
    }

    /**
     * Loads the object by id with large text (on demand) field values included, so they can be
     * shown in the activity view.
     */
    protected Resource fetchResource(HttpServletRequest request, HttpServletResponse response, ResourceId resourceId, ObjectProfile objectProfile, IProfileView profileView,
	    ContentTypeId contentTypeId) throws Exception {
	boolean includeOnDemand = true; // load on demand field value
	RepositoryService repositoryService = HttpContext.getRepositoryService(request);
	ResourceOptions resourceOptions = new ResourceOptions();
	resourceOptions.setRetrieveLargeTextData(includeOnDemand);
	Resource resource = repositoryService.getResource(resourceId, resourceOptions);
	return resource;
    }

    // Retrieves the related child resources, including on demand properties
    protected List<Resource> fetchRelatedResources(HttpServletRequest request, HttpServletResponse response, ResourceId rootResourceId, ObjectProfile objectProfile,
	    IProfileView profileView, IProfileView relatedProfileView, ContentTypeId relatedContentTypeId) throws Exception {
	ProfileViewId profileViewId = profileView.getViewId();
	ObjectProfileId objectProfileId = objectProfile.getObjectProfileId();

	LabelId reportingPeriodId = SosaClient.getReportingPeriodSelection(request);
	// The same association type value is used to request the associated objects and to read them
	// back from the result, so changing one requires changing the other.
	int associationType = 1;
	List<ContentTypeId> relatedContentTypes = new ArrayList<ContentTypeId>();
	relatedContentTypes.add(relatedContentTypeId);
	NodeListOptions options = new NodeListOptions();
	options.setIncludeCustomProperties(true);
	options.setShowLocks(true);
	options.setTopDown();
	options.setLabelId(reportingPeriodId);
	// The cast holds because relatedContentTypes was created as an ArrayList just above.
	options.includeContentTypes((ArrayList<ContentTypeId>) relatedContentTypes);
	options.setRetrieveLargeTextData(true); // need to retrieve on demand properties
	ObjectService objectService = HttpContext.getObjectService(request);
	AssociatedObjects associatedObjects = objectService.retrieveAssociated(rootResourceId, profileViewId, objectProfileId, associationType, relatedProfileView.getViewTypeId(), reportingPeriodId,
		options);
	// Only objects of the requested child content type are returned; the result is copied into a
	// new list, and a missing map entry gives an empty list rather than null.
	Map<ContentTypeId, List<Resource>> objectMap = associatedObjects.getObjects(associationType);
	List<Resource> objectList = objectMap.get(relatedContentTypeId);
	List<Resource> list = new ArrayList<Resource>();
	if (objectList != null) {
	    list.addAll(objectList);
	}
	return list;
    }

    
    // Retrieves the parent resources of the given related content type
    protected List<Resource> fetchRelatedParentResources(HttpServletRequest request, HttpServletResponse response, ResourceId rootResourceId, ObjectProfile objectProfile,
	    IProfileView profileView, IProfileView relatedProfileView, ContentTypeId relatedContentTypeId) throws Exception {
    	// Walks associations bottom-up from the object with custom properties, without locks and
    	// including non-primary associations, using a search condition on relatedContentTypeId.
    	NodeListOptions nlOptions = new NodeListOptions();
	nlOptions.setBottomUp();
	nlOptions.setIncludeCustomProperties(true);
	nlOptions.setShowLocks(false);
	nlOptions.setIncludePrimaryOnly(false);

	ArrayList conditionList = new ArrayList();
	SimpleCondition condition = new SimpleCondition("contentTypeId", 1, relatedContentTypeId);
	conditionList.add(condition);
	SearchCriteria criteria = new SearchCriteria();
	criteria.setConditions(conditionList);
	nlOptions.setBaseCriteria(criteria);
	OpenpagesSession session = HttpContext.getOpenpagesSession(request);
	RepositoryService repSvc = session.getRepositoryService();
	SetId setId = ObjectSW.getSetId(HttpContext.getOpenpagesSession(request));	
	ResourceNode node = repSvc.getNodes(setId, rootResourceId, 1, nlOptions);	
	List<ResourceNode> parentNodes = node.getAssociations();
	List<Resource> list = new ArrayList<Resource>();
	if (parentNodes != null) {
	    for (ResourceNode resourceNode : parentNodes) {
		Resource resource = resourceNode.getResource();
		// Each association is checked again by content type id, so only parents of exactly the
		// related type are kept; with no associations the list stays empty.
		if (resource.getContentTypeId().getId() == relatedContentTypeId.getId()) {
		    list.add(resourceNode.getResource());
		}
	    }
	    return list;
	} else {
	    return list;
	}
    }

    /**
     * Converts a resource into a bean for the given view, using the reporting period chosen in the
     * request and whether that period is finalized. On demand values are included and null fields
     * are left out. The fields converted are the property types that ObjectProfileUtil returns for
     * the view within the profile.
     */
    protected ResourceBean resourceToBean(HttpServletRequest request, HttpServletResponse response, Resource resource, ObjectProfile objectProfile, IProfileView profileView,
	    ContentTypeId contentTypeId) throws Exception {
	// Get the selected reporting period
	Label selectedReportingPeriod = CommonUtil.getReportingPeriod(request, null);
	boolean includeOnDemand = true; // load on demand field value
	// Check if the reporting period is finalized
	boolean inFinalizedRp = CommonUtil.isFinalized(selectedReportingPeriod);
	// pass excludeNullFields flag
	boolean excludeNullFields = true;
	ProfileObjectType profileObjectType = objectProfile.getObjectType(contentTypeId);
	ProfileViewId profileViewId = profileView.getViewId();
	ObjectProfileId objectProfileId = objectProfile.getObjectProfileId();
	Map<PropertyTypeId, ProfileFieldOrder> propertyTypeIds = ObjectProfileUtil.getViewAndControllerPropertyTypeIds(request, objectProfile.getObjectProfileId(), profileView.getViewId());
	ResourceBean resourceBean = ObjectConverter.createResourceBean(resource, request, inFinalizedRp, includeOnDemand, excludeNullFields, selectedReportingPeriod, objectProfileId, profileViewId,
		profileObjectType, propertyTypeIds);
	// set resource id
	resourceBean.setId(resource.getObjectId().toString());
	return resourceBean;
    }

    /**
     * Wraps the bean with the view's id and name, so each entry of the data list says which view
     * its fields belong to.
     */
    protected Map<String, Object> resourceToData(HttpServletRequest request, HttpServletResponse response, Resource resource, ObjectProfile objectProfile, IProfileView profileView,
	    ContentTypeId contentTypeId) throws Exception {
	ResourceBean resourceBean = resourceToBean(request, response, resource, objectProfile, profileView, contentTypeId);
	Map<String, Object> map = new HashMap<>();
	map.put("resource", resourceBean);
	map.put("viewId", profileView.getViewId().toString());
	map.put("viewName", profileView.getName());
	return map;
    }

    /**
     * Looks up the ids of the SOXDocument and SOXExternalDocument content types through the
     * metadata service on every call; fetchData compares child view content types against them.
     */
    private List<Long> getAttachmentTypeIds(HttpServletRequest request) throws Exception {
	List<Long> typeIds = new ArrayList<Long>();
	MetaDataService metaDataService = HttpContext.getMetadataService(request);
	typeIds.add(metaDataService.getContentTypeId("SOXDocument").getId());
	typeIds.add(metaDataService.getContentTypeId("SOXExternalDocument").getId());
	return typeIds;
    }

}
