/*
 * Serves JSON descriptions of profile views to the UI and handles copying a view into other object
 * profiles. The main path is getView, which answers 304 when the ETag still matches, resolves the
 * requested or default view, and fills a ViewBean. That bean carries fields, sections,
 * content-type beans, parent options, registry flags and, depending on the view type, merged child
 * grids, MOE sub-views or association pages. A separate endpoint builds a locale-sorted tree of
 * the content types reachable from a view, using registry settings for depth and exclusions. Three
 * copy endpoints list the candidate target profiles, turn copyProfileView results into per-profile
 * status messages, and perform the copy.
 */
package com.ibm.openpages.components.rest.controller;

import com.google.common.base.Splitter;
import com.google.common.collect.Sets;
import com.ibm.openpages.components.common.bean.AssociationAttributeBean;
import com.ibm.openpages.components.common.bean.ContentTypeBean;
import com.ibm.openpages.components.common.bean.FieldBean;
import com.ibm.openpages.components.common.bean.RegistrySettingBean;
import com.ibm.openpages.components.common.bean.SectionBean;
import com.ibm.openpages.components.common.bean.ViewBean;
import com.ibm.openpages.components.common.util.ViewUtil;
import com.openpages.apps.common.FrameworkConfiguration;
import com.openpages.apps.common.admin.AdminClient;
import com.openpages.apps.common.i18n.I18NClient;
import com.openpages.apps.common.objectprofile.ObjectDraftUtil;
import com.openpages.apps.common.objectprofile.ObjectProfileUtil;
import com.openpages.apps.common.util.HttpContext;
import com.openpages.apps.common.util.RequestUtil;
import com.openpages.apps.common.util.StringUtil;
import com.openpages.apps.service.util.ObjectProfileViewUtil;
import com.openpages.apps.service.util.ObjectTypeUtil;
import com.openpages.apps.session.OPAppSession;
import com.openpages.apps.sosa.SOXConfiguration;
import com.openpages.apps.sosa.SosaClient;
import com.openpages.aurora.cache.BundleDefinitionCache;
import com.openpages.aurora.service.registry.AuroraRegistry;
import com.openpages.sdk.OpenpagesServiceException;
import com.openpages.sdk.OpenpagesSession;
import com.openpages.sdk.OpenpagesSessionException;
import com.openpages.sdk.admin.AdminService;
import com.openpages.sdk.admin.currency.CurrencyCache;
import com.openpages.sdk.admin.objectprofile.CopyProfileViewValidationError;
import com.openpages.sdk.admin.objectprofile.CopyProfileViewValidationErrorType;
import com.openpages.sdk.admin.objectprofile.FieldView;
import com.openpages.sdk.admin.objectprofile.IProfileView;
import com.openpages.sdk.admin.objectprofile.ObjectProfile;
import com.openpages.sdk.admin.objectprofile.ObjectProfileCache;
import com.openpages.sdk.admin.objectprofile.ObjectProfileId;
import com.openpages.sdk.admin.objectprofile.ProfileObjectType;
import com.openpages.sdk.admin.objectprofile.ProfileViewId;
import com.openpages.sdk.admin.registry.Registry;
import com.openpages.sdk.admin.registry.RegistryCache;
import com.openpages.sdk.common.ObjectNotFoundException;
import com.openpages.sdk.i18n.I18NApplicationStringCache;
import com.openpages.sdk.i18n.I18NContentTypeString;
import com.openpages.sdk.i18n.I18NObjectProfileViewString;
import com.openpages.sdk.i18n.I18NObjectStringCache;
import com.openpages.sdk.i18n.LocaleId;
import com.openpages.sdk.i18n.OpenpagesLocale;
import com.openpages.sdk.metadata.ContentType;
import com.openpages.sdk.metadata.ContentTypeAssociation;
import com.openpages.sdk.metadata.ContentTypeAssociationMap;
import com.openpages.sdk.metadata.ContentTypeId;
import com.openpages.sdk.metadata.MetaDataService;
import com.openpages.sdk.metadata.MetadataCache;
import com.openpages.sdk.metadata.dependency.DependencyCache;
import com.openpages.sdk.repository.Acl;
import com.openpages.sdk.repository.RepositoryService;
import com.openpages.sdk.repository.ResourceId;
import com.openpages.sdk.security.ActorId;
import com.openpages.sdk.security.ActorNotFoundException;
import com.openpages.sdk.security.Group;
import com.openpages.sdk.security.SecurityService;

import java.lang.invoke.MethodHandles;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.codehaus.jackson.annotate.JsonProperty;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Controller;
import org.springframework.util.CollectionUtils;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * The class-level mapping makes GET and a JSON produces type the base for every handler below; the
 * two copy handlers declare their own method values.
 */
@Controller
@RequestMapping(method = RequestMethod.GET, produces = "application/json")
public class ViewController extends BaseRestController {
	
	/**
	 * The lookup class is ViewController itself, so the logger carries this class's name without
	 * writing it out.
	 */
	private static final Logger log = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());
	
	/**
	 * A node in the content-type tree returned by getContentTypesForView and serialized to JSON
	 * through the annotated fields. Each node holds its children, so the whole tree is reached
	 * from the root.
	 */
	static class ExtendedViewContentTypes{
		
	    /**
	     * Numeric id taken from the content type's ContentTypeId.
	     */
	    @JsonProperty
		final long contentTypeId;
	    /**
	     * Localized type label; it is also the sort key used by sortContentTypes.
	     */
	    @JsonProperty
		final String contentTypeLabel;
	    /**
	     * The reference is final, but the list stays mutable: children are appended after
	     * construction and later sorted in place.
	     */
	    @JsonProperty
		final List<ExtendedViewContentTypes> childContentTypes;
	    /**
	     * True when the type's internal name is in the registry's export exclusion list. The node
	     * is still included in the tree.
	     */
	    @JsonProperty
		final boolean excluded;
	    /**
	     * Either "View" for types reached through views, or "View+n" for types reached n
	     * association steps past the last view.
	     */
	    @JsonProperty
		final String level;
		
	    /**
	     * Level 0 makes the node a view-level node, labelled "View".
	     */
	    ExtendedViewContentTypes(ContentType c, String label, boolean excluded){
			this(c, label, excluded, 0);
		}
		
		ExtendedViewContentTypes(ContentType c, String label, boolean excluded, int level){
			this.contentTypeId = c.getContentTypeId().getId();
			this.contentTypeLabel = label;
			this.childContentTypes = new ArrayList<ExtendedViewContentTypes>();
			this.excluded = excluded;
			// Any level below 1 gives "View". Level 1 gives "View+1" and level 2 gives "View+2".
			this.level = level < 1 ? "View" : new StringBuilder("View+").append(level).toString();
		}
		
		/**
		 * Appends in discovery order; sortContentTypes orders the children later.
		 */
		void addChildContentType(ExtendedViewContentTypes child){
			childContentTypes.add(child);
		}
		
	}
	
	
	/**
	 * Splits on commas, trims each part and drops empty parts, so "A, ,B," yields A and B.
	 */
	private static final Splitter SPLITTER_COMMA = Splitter.on(',').omitEmptyStrings().trimResults();

	/**
	 * Builds the export tree for one view. The root is the view's own type, nested child views
	 * become "View" nodes, and leaf views are extended through type associations for a
	 * registry-set number of levels. Every child list is then sorted by label for the user's
	 * locale.
	 */
	@RequestMapping("view/id/{id}/contentTypes")
	public @ResponseBody ExtendedViewContentTypes getContentTypesForView(@PathVariable long id, 
																			HttpServletRequest request,
																			HttpServletResponse response)
																			throws Exception {
		// The profile comes from the current request, so view and type lookups below are scoped to
		// the user's active profile.
		ObjectProfileId profileId = AdminClient.getObjectProfile(request).getObjectProfileId();
		OPAppSession opsession = HttpContext.getOpenpagesSession(request);
		AdminService adminService = HttpContext.getAdminService(request);
		
		IProfileView view = ObjectProfileViewUtil.getView(new ProfileViewId(id), profileId, opsession);
		
		// Keeps only the part after "View+". The default "View+2" gives "2". A value without
		// "View+", such as "View", gives an empty string and therefore 0 levels. A non-numeric
		// suffix makes parseInt throw, and the request fails.
		String maxLevelsSetting = StringUtils.substringAfter(Registry.getStringValue("/OpenPages/Applications/GRCM/Filtered List/Number of Levels to Export", "View+2"), "View+");
		int maxLevels = (maxLevelsSetting != null && !maxLevelsSetting.isEmpty() ? Integer.parseInt(maxLevelsSetting) : 0);
		// Names are matched exactly against ContentType.getName(), so the registry must list
		// internal type names, not labels.
		final Set<String> excludes = Sets.newHashSet(SPLITTER_COMMA.split(Registry.getStringValue("/OpenPages/Applications/GRCM/Filtered List/Object Types to Exclude in Export", "")));
		
		log.info("retrieving {} levels of content types related to view: {} of view type: {}", new Object[]{maxLevels, view.getName(), view.getViewTypeName()});
		
		ContentType rootContentType = getContentTypeForView(adminService, profileId, view);
		String contentTypeLabel = I18NClient.getObjectTypeLabel(MetadataCache.getContentType(rootContentType.getContentTypeId()), false, request);
		// The root node uses level 0, so it is labelled "View".
		ExtendedViewContentTypes result = new ExtendedViewContentTypes(rootContentType, contentTypeLabel, excludes.contains(rootContentType.getName()));
		
		// The tree is filled in place through result; the returned reference is the same object.
		gatherContentTypes(result, view, maxLevels, excludes, request);
		LocaleId localeId = HttpContext.getUserContext(request).getUser().getLocaleId();
		// Uses the user's own locale when one is set, otherwise the default locale, so the
		// collation order follows the user's language.
		Locale currentLocale = (localeId != null ? HttpContext.getI18NService(request).getLocale(localeId).getJavaLocale() : I18NClient.getDefaultLocale(request).getJavaLocale() );
		// A Collator orders labels by the locale's language rules, not by raw character codes.
		final Collator collator = Collator.getInstance(currentLocale);
		return sortContentTypes(result, new Comparator<ExtendedViewContentTypes>(){
			@Override
			public int compare(ExtendedViewContentTypes o1, ExtendedViewContentTypes o2) {
				return collator.compare(o1.contentTypeLabel, o2.contentTypeLabel);
			}});
	}
	
	/**
	 * Sorts each node's children and then recurses depth-first, so every level of the tree ends up
	 * ordered. It returns the same root to allow a direct return from the handler.
	 */
	private static ExtendedViewContentTypes sortContentTypes(ExtendedViewContentTypes root, Comparator<ExtendedViewContentTypes> comparator){
		Collections.sort(root.childContentTypes, comparator);
		for (ExtendedViewContentTypes child : root.childContentTypes){
			sortContentTypes(child, comparator);
		}
		return root;
	}
	
    /**
     * Adds association-based children below a leaf view's node. level counts the steps still
     * allowed, and maxNonViewLevels - level + 1 turns that into the "View+n" label. With a maximum
     * of 2, the first call has level 2 and its children get "View+1". The next call has level 1
     * and its children get "View+2". The call after that has level 0 and stops.
     */
    private static ExtendedViewContentTypes gatherExtendedContentTypes(ExtendedViewContentTypes result, ContentTypeId parentContentTypeId, HttpServletRequest request, OpenpagesSession session, int maxNonViewLevels, int level, Set<String> excludes) throws Exception {
		// Base case. It also means a maximum of 0 adds no association levels at all.
		if (level == 0){
			return result;
		}
		
		// Children are the parent type's enabled associated types. Because depth is bounded by
		// level, association cycles between types still end.
		List<ContentTypeId> childConentTypeIds = ObjectTypeUtil.getEnabledAssociatedObjectTypeIds(parentContentTypeId, 1, session);
		
		for (ContentTypeId childContentTypeId : childConentTypeIds){
			// Types absent from the user's profile are skipped along with their whole subtree.
			if (AdminClient.getObjectProfile(request).getObjectType(childContentTypeId) == null) continue;
			ContentType childContentType = MetadataCache.getContentType(childContentTypeId);
			String contentTypeLabel = I18NClient.getObjectTypeLabel(MetadataCache.getContentType(childContentType.getContentTypeId()), false, request);
			// The child node is filled with its own descendants before it is attached, so each
			// call returns a complete subtree.
			ExtendedViewContentTypes childBean = gatherExtendedContentTypes(
						new ExtendedViewContentTypes(childContentType, contentTypeLabel, excludes.contains(childContentType.getName()), maxNonViewLevels - level + 1), childContentTypeId, request, session, maxNonViewLevels, level - 1, excludes
					);
			result.addChildContentType(childBean);	
		}
		
		return result;
	}
	
	/**
	 * Walks the view hierarchy. A view with child views gets one "View" node per child and
	 * recurses into each. Only a view without child views is extended through type associations.
	 * Association levels therefore start below the deepest view, never in between views.
	 */
	private static ExtendedViewContentTypes gatherContentTypes(ExtendedViewContentTypes result, IProfileView view, int maxNonViewLevels, Set<String> excludes, HttpServletRequest request) throws Exception {
		AdminService adminService = HttpContext.getAdminService(request);
		ObjectProfileId profileId = AdminClient.getObjectProfile(request).getObjectProfileId();
		OPAppSession opsession = HttpContext.getOpenpagesSession(request);
		
		List<ProfileViewId> childViewIds = view.getChildViewIds();
		
		// When child views exist, the method returns after the loop and never reaches the
		// association expansion below.
		if (! CollectionUtils.isEmpty(childViewIds)){
			for (ProfileViewId childViewId : childViewIds){
				IProfileView childView = ObjectProfileViewUtil.getView(childViewId, profileId, opsession);
				ContentType childObjectType = getContentTypeForView(adminService, profileId, childView);
				String contentTypeLabel = I18NClient.getObjectTypeLabel(MetadataCache.getContentType(childObjectType.getContentTypeId()), false, request);
				// Nodes for child views always use level 0, giving "View", however deep they sit.
				ExtendedViewContentTypes childBean = new ExtendedViewContentTypes(childObjectType, contentTypeLabel, excludes.contains(childObjectType.getName()));
				result.addChildContentType(gatherContentTypes(childBean, childView, maxNonViewLevels, excludes, request));
			}
			return result;
		} 

		ContentTypeId contentTypeId = adminService.getObjectProfileObjectType(profileId, view.getObjectTypeId()).getContentTypeId();
		// Starts with level equal to the maximum, so the first generation below the leaf view is
		// labelled "View+1".
		gatherExtendedContentTypes(result, contentTypeId, request, opsession, maxNonViewLevels, maxNonViewLevels, excludes);
		
		return result;
	}
	
	/**
	 * Maps the view's profile object type to the platform content type through the metadata cache.
	 */
	private static ContentType getContentTypeForView(AdminService adminService, ObjectProfileId profileId, IProfileView view) throws Exception{
		return MetadataCache.getContentType(adminService.getObjectProfileObjectType(profileId, view.getObjectTypeId()).getContentTypeId());
	}
	
	/**
	 * Fetches a view by id. The type parameter may be a numeric content-type id or a type name, as
	 * handled by getContentTypeId.
	 */
	@RequestMapping(value="view/id/{id}")
	public @ResponseBody ViewBean getViewFromId(@PathVariable long id, 
														@RequestParam(value="type", required=false) String contentType, @RequestParam(value="combineReportFrags", required=false,  defaultValue="false") boolean combineReportFrags, HttpServletRequest request, HttpServletResponse response)
					throws Exception {
		
		ContentTypeId contentTypeId = getContentTypeId(contentType);
		ObjectProfileId profileId = AdminClient.getObjectProfile(request).getObjectProfileId();
		ProfileViewId profileViewId = null;
		// An id of 0 or less leaves profileViewId null, which makes getView fall back to the
		// default navigational view.
		if(id>0){
			profileViewId = new ProfileViewId(id);
		}
		
		return getView(profileViewId, profileId, contentTypeId, combineReportFrags, request, response);
	}


	/**
	 * Fetches a view by name. The content type is resolved from typeName or type through ViewUtil.
	 */
	@RequestMapping("view/name")
	public @ResponseBody ViewBean getView(@RequestParam(value="viewName", required=true) String name,
														@RequestParam(value="type", required=false) String contentType,
														@RequestParam(value="typeName", required=false) String contentTypeName,
														@RequestParam(value="viewType", required=false) String viewType,
														HttpServletRequest request, HttpServletResponse response)
					throws Exception {
		ContentTypeId contentTypeId = ViewUtil.getContentTypeId(contentTypeName, contentType);
		ObjectProfileId profileId = AdminClient.getObjectProfile(request).getObjectProfileId();
		ObjectProfile objectProfile = ObjectProfileCache.getProfile(profileId);
		ProfileObjectType profileObjectType = objectProfile.getObjectType(contentTypeId);
		
		IProfileView fieldView;
		ProfileViewId profileViewId;
		
		// A missing view is tolerated only for viewType "Creation". That case falls back to the
		// default add-new view, and any other case rethrows the lookup failure.
		try{
			fieldView = ViewUtil.getView(name, profileObjectType, request);
		}catch(ObjectNotFoundException e){
			if(viewType!=null && viewType.equals("Creation")){
				fieldView = ViewUtil.getDefaultViewForAddNew(profileObjectType, request);
				// No default creation view exists either, so the request fails as not found.
				if(fieldView==null)
					throw new ObjectNotFoundException();
			}else{
				throw e;
			}
		}
		
		profileViewId = fieldView.getViewId();		
		// Delegates with combineReportFrags set to false. The ETag and 304 handling in getView
		// applies here too.
		ViewBean viewBean = getView(profileViewId, profileId, contentTypeId, false, request, response);
		// important : if the minimal view is requested for SOXDocument we strip out all
		// the fields except the description
		if (contentTypeName != null && contentTypeName.equals("SOXDocument") && 
				name.equals("minimal") && response.getStatus() != 304) {
			// The 304 check skips the trimming when getView matched the ETag and returned a bare
			// ViewBean instead of a populated one.
			viewBean.setSections(new ArrayList<SectionBean>());
			List<FieldBean> fields = viewBean.getFields();
			// Removing through the Iterator avoids the ConcurrentModificationException that
			// removing from the list inside a for-each loop would raise.
			Iterator<FieldBean> iterator = fields.iterator();
			while (iterator.hasNext()) {
				FieldBean field = iterator.next();
				// The match is exact and case-sensitive on the field name "Description"; every
				// other field is dropped.
				if (!field.getName().equals("Description"))
					iterator.remove();
			}
		}

		return viewBean;
		
	}

	// utility class for sending copy data representation to UI
	public static class ViewCopyInitData {
		/**
		 * Localized label of the view's object type.
		 */
		private String objectTypeLabel;
		/**
		 * Holds the view type name for Detail views and the view's own name otherwise; see
		 * viewCopyInit.
		 */
		private String viewLabel;
		/**
		 * The source profile's id in string form.
		 */
		private String profileId;
		private String profileName;
		/**
		 * The other active profiles the view can be copied to; the source profile is never in this
		 * list.
		 */
		private List<ProfileData> profileObjectsList;
		
		public ViewCopyInitData(String objectTypeLabel, String viewLabel, String profileId, String profileName,
				List<ProfileData> profileObjectsList) {
			this.objectTypeLabel = objectTypeLabel;
			this.viewLabel = viewLabel;
			this.profileId = profileId;
			this.profileName = profileName;
			this.profileObjectsList = profileObjectsList;
		}
		public String getObjectTypeLabel() {
			return objectTypeLabel;
		}
		public String getViewLabel() {
			return viewLabel;
		}
		public String getProfileId() {
			return profileId;
		}
		public String getProfileName() {
			return profileName;
		}
		public List<ProfileData> getProfileObjectsList() {
			return profileObjectsList;
		}
	}
	

	/**
	 * One candidate target profile: its id as text, its name shown as the label, and its
	 * description. These values are serialized through the getters.
	 */
	public static class ProfileData {
		private String id;
		private String label;
		private String description;
		
		public ProfileData(String id, String label, String desc){
			this.id = id;
			this.label = label;
			this.description=desc;
		}
		
		public String getId() {
			return id;
		}
		public String getLabel() {
			return label;
		}
		public String getDescription() {
			return description;
		}
	}
	
	
	/**
	 * Prepares the copy dialog. It returns the source view's type label, a display name for the
	 * view, the source profile, and all other active profiles as targets.
	 */
	@RequestMapping(value = "view/{viewId}/profile/{profileId}/objectType/{objectTypeName}/copy/init", method = RequestMethod.GET, produces = "application/json")
	public @ResponseBody
	ViewCopyInitData viewCopyInit(@PathVariable("viewId") long viewId,
			@PathVariable("profileId") long profileId,
			@PathVariable("objectTypeName") String objectTypeName,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		ObjectProfileId objectProfileId = new ObjectProfileId(profileId);
		ObjectProfile objectProfile = ObjectProfileCache.getProfile(objectProfileId);
		ProfileViewId profileViewId = new ProfileViewId(viewId);
		// The view is read from the profile cache by the profile id and view id given in the path.
		IProfileView view = ObjectProfileCache.getView(objectProfileId,profileViewId);
		ContentType contentType = ViewUtil.getContentTypeFromProfileView(
				objectProfileId, view, request);

		// Only profiles returned as active are offered. The loop keeps their order and drops only
		// the source profile.
		List<ObjectProfile> objectProfiles = ObjectProfileUtil.getActiveObjectProfiles(request);
		List<ProfileData> profileList = new ArrayList<ProfileData>();
		for (ObjectProfile profile : objectProfiles) {
			ObjectProfileId pid = profile.getObjectProfileId();
			// omit the one on which copy is being initiated
			if (!pid.equals(objectProfileId)) {
				ProfileData eachProfile = new ProfileData(
						pid.toString(), profile.getName(), profile.getDescription());
				profileList.add(eachProfile);
			}
		}

		String viewName;
		// Detail views are shown by their type name. For example, a Detail view named "Main" is
		// shown as "Detail", while a view of any other type is shown by its own name.
		if (view.getViewTypeName().equals("Detail"))
			viewName = view.getViewTypeName();
		else
			viewName = view.getName();

		ViewCopyInitData initData = new ViewCopyInitData(I18NClient.getObjectTypeLabel(contentType,
				false, request), viewName, objectProfileId.toString(),
				objectProfile.getName(), profileList);

		return initData;

	}
	
	/**
	 * Result row for one target profile: the profile name as the label, and the messages produced
	 * for it.
	 */
	public static class ValidationData{
		private String label;
		private Messages[] messages;
		
		public ValidationData(String label, Messages[] messages) {
			this.label = label;
			this.messages = messages;
		}
		
		public String getLabel() {
			return label;
		}
		public void setLabel(String label) {
			this.label = label;
		}
		public Messages[] getMessages() {
			return messages;
		}
		public void setMessages(Messages[] messages) {
			this.messages = messages;
		}
	}
	
	/**
	 * One status line. status is one of "Success", "Warning", "Error" or "Info", and text is a
	 * localized message, empty for success.
	 */
	public static class Messages{
		String status;
		String text;
		
		public Messages(String status, String text) {
			this.status = status;
			this.text = text;
		}
		
		public String getStatus() {
			return status;
		}
		public String getText() {
			return text;
		}
		
	}
	
	
	
	/**
	 * Checks a copy against each target profile and turns every reported problem into a localized
	 * message with a severity. It calls copyProfileView with true as the last argument, which is
	 * the only difference in that call from viewCopy.
	 */
	@RequestMapping(value = "view/{viewId}/profile/{profileId}/objectType/{objectTypeName}/copy/validate", method = RequestMethod.GET)
	public @ResponseBody
	List<ValidationData> viewCopyValidation(@PathVariable("viewId") long viewId,
			@PathVariable("profileId") long profileId,
			@PathVariable("objectTypeName") String objectTypeName,
			@RequestParam(value="ids", required = true) long[] targetProfileIds,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		
		// Severity strings sent to the UI. Several problem kinds share one value: both "Info"
		// constants and both "Error" constants are identical strings.
		final String PROFILE_VIEW_EXISTS = "Warning";
		final String PROFILE_OBJECT_TYPE_NOT_INCLUDED = "Error";
		final String FIELD_NOT_INCLUDED = "Info";
		final String ASSOCIATE_FILTER = "Info";
		final String COPY_SUCCESSFUL = "Success";
		final String VIEW_EXISTS_OF_OTHER_TYPE = "Error";
		
		ProfileViewId sourceViewId = new ProfileViewId(viewId);
		ObjectProfile sourceProfile = ObjectProfileCache.getProfile(new ObjectProfileId(profileId));
		ProfileObjectType sourceObjectType = com.openpages.apps.service.util.ObjectProfileUtil.getProfileObjectType(sourceProfile, objectTypeName);
		ObjectProfileId sourceProfileId = sourceProfile.getObjectProfileId();
		List<ObjectProfileId> targetProfileIdsList = new ArrayList<ObjectProfileId>();
		AdminService adminService = HttpContext.getAdminService(request);
		List<ValidationData> validationData = new ArrayList<ValidationData>();
		// Converts the raw ids from the query string into ObjectProfileId values for the admin
		// service.
		for(long targetProfileId : targetProfileIds){
			targetProfileIdsList.add(new ObjectProfileId(targetProfileId));
		}
		// The result maps each target profile to its list of problems; an empty list means no
		// problems for that target.
		Map<ObjectProfileId, List<CopyProfileViewValidationError>> validationResultsMap = adminService.copyProfileView(sourceProfileId, sourceViewId, sourceObjectType.getObjectTypeId(), targetProfileIdsList, true);
		for(Map.Entry<ObjectProfileId, List<CopyProfileViewValidationError>> validationErrorsEntry : validationResultsMap.entrySet()){
			ObjectProfile targetProfile = ObjectProfileCache.getProfile(validationErrorsEntry.getKey());
			// One slot per reported problem. A problem whose type matches none of the four
			// branches leaves its slot null.
			Messages[] errorMessages = new Messages[validationErrorsEntry.getValue().size()];
			for(int i=0; i<validationErrorsEntry.getValue().size(); i++){
				CopyProfileViewValidationError error = validationErrorsEntry.getValue().get(i);
				String errorObjectTypeName = "";
				// The object type's localized label is looked up only when the error names a type.
				// Otherwise an empty string fills the {1} or {0} placeholder.
				if(error.getObjectTypeName() != null && !error.getObjectTypeName().equals("") ){
					ContentTypeId contentTypeId = ObjectProfileUtil.getContentTypeId(error.getObjectTypeName(), request);
					ContentType contentType = com.openpages.apps.common.objecttype.ObjectTypeUtil.getContentType(request, contentTypeId);
					errorObjectTypeName = I18NClient.getObjectTypeLabel(contentType, false, request);
				}
				// An existing view with no view type name yields a "Warning" built from the view's
				// name. An existing view with a view type name means a view of another type is
				// already there, which yields an "Error" built from that type name.
				if(error.getErrorType().equals(CopyProfileViewValidationErrorType.PROFILE_VIEW_EXISTS)){
					if(error.getViewTypeName() == null){
						String errorMessage = RequestUtil.getMessage(request, "com.exception.profile.view.exists");
						// String.replace substitutes the literal "{0}" text, with no MessageFormat
						// processing, so any other braces or quotes in the bundle text stay as
						// they are.
						errorMessage = errorMessage.replace("{0}", error.getViewName());
						errorMessages[i] = new Messages(PROFILE_VIEW_EXISTS, errorMessage);
					}
					else{
						String errorMessage = RequestUtil.getMessage(request, "com.exception.view.exists.of.other.type");
						errorMessage = errorMessage.replace("{0}", error.getViewTypeName());
						errorMessages[i] = new Messages(VIEW_EXISTS_OF_OTHER_TYPE, errorMessage);
					}
				}
				else if(error.getErrorType().equals(CopyProfileViewValidationErrorType.PROFILE_OBJECT_TYPE_NOT_INCLUDED)){
					String errorMessage = RequestUtil.getMessage(request, "com.exception.profile.objecttype.not.included");
					errorMessage = errorMessage.replace("{0}", errorObjectTypeName);
					errorMessages[i] = new Messages(PROFILE_OBJECT_TYPE_NOT_INCLUDED, errorMessage);
				}
				else if(error.getErrorType().equals(CopyProfileViewValidationErrorType.FIELD_NOT_INCLUDED)){
					// This message has two placeholders: {0} takes the field name and {1} takes
					// the localized object type label.
					String errorMessage = RequestUtil.getMessage(request, "com.exception.field.not.included");
					errorMessage = errorMessage.replace("{0}", error.getFieldName());
					errorMessage = errorMessage.replace("{1}", errorObjectTypeName);
					errorMessages[i] = new Messages(FIELD_NOT_INCLUDED, errorMessage);
				}
				else if(error.getErrorType().equals(CopyProfileViewValidationErrorType.ASSOCIATE_FILTER)){
					String errorMessage = RequestUtil.getMessage(request, "com.exception.associate.filter");
					errorMessage = errorMessage.replace("{0}", error.getFilterName());
					errorMessage = errorMessage.replace("{1}", errorObjectTypeName);
					errorMessages[i] = new Messages(ASSOCIATE_FILTER, errorMessage);
				}
			}
			
			// A target with no problems gets a single "Success" message with empty text, which
			// replaces the zero-length array.
			if(validationResultsMap.get(validationErrorsEntry.getKey()).isEmpty()){
				errorMessages = new Messages[1];
				errorMessages[0] = new Messages(COPY_SUCCESSFUL, "");
			}
			
			// Each row is labelled with the target profile's name, in the map's iteration order.
			validationData.add(new ValidationData(targetProfile.getName(), errorMessages));
		}
		
		return validationData;
	}
	
	/**
	 * Runs the copy by passing false as the last argument of copyProfileView. Only two problem
	 * kinds produce messages here: a missing object type, and a view of another type already
	 * existing. Slots for any other reported problem stay null.
	 */
	@RequestMapping(value = "view/{viewId}/profile/{profileId}/objectType/{objectTypeName}/copy", method = RequestMethod.POST)
	public @ResponseBody
	List<ValidationData> viewCopy(@PathVariable("viewId") long viewId,
			@PathVariable("profileId") long profileId,
			@PathVariable("objectTypeName") String objectTypeName,
			@RequestParam(value="ids", required = true) long[] targetProfileIds,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		
		
		final String PROFILE_OBJECT_TYPE_NOT_INCLUDED = "Error";
		final String VIEW_EXISTS_OF_OTHER_TYPE = "Error";
		final String COPY_SUCCESSFUL = "Success";
		
		ProfileViewId sourceViewId = new ProfileViewId(viewId);
		ObjectProfile sourceProfile = ObjectProfileCache.getProfile(new ObjectProfileId(profileId));
		ProfileObjectType sourceObjectType = com.openpages.apps.service.util.ObjectProfileUtil.getProfileObjectType(sourceProfile, objectTypeName);
		ObjectProfileId sourceProfileId = sourceProfile.getObjectProfileId();
		List<ObjectProfileId> targetProfileIdsList = new ArrayList<ObjectProfileId>();
		AdminService adminService = HttpContext.getAdminService(request);
		List<ValidationData> validationData = new ArrayList<ValidationData>();
		for(long targetProfileId : targetProfileIds){
			targetProfileIdsList.add(new ObjectProfileId(targetProfileId));
		}
		Map<ObjectProfileId, List<CopyProfileViewValidationError>> validationResultsMap = adminService.copyProfileView(sourceProfileId, sourceViewId, sourceObjectType.getObjectTypeId(), targetProfileIdsList, false);
		for(Map.Entry<ObjectProfileId, List<CopyProfileViewValidationError>> validationErrorsEntry : validationResultsMap.entrySet()){
			ObjectProfile targetProfile = ObjectProfileCache.getProfile(validationErrorsEntry.getKey());
			Messages[] errorMessages = new Messages[validationErrorsEntry.getValue().size()];
			for(int i=0; i<validationErrorsEntry.getValue().size(); i++){
				CopyProfileViewValidationError error = validationErrorsEntry.getValue().get(i);
				if(error.getErrorType().equals(CopyProfileViewValidationErrorType.PROFILE_OBJECT_TYPE_NOT_INCLUDED)){
					String errorMessage = RequestUtil.getMessage(request, "com.exception.profile.objecttype.not.included");
					// This inserts the raw object type name carried by the error, not the
					// localized label that the validate endpoint looks up.
					errorMessage = errorMessage.replace("{0}", error.getObjectTypeName());
					errorMessages[i] = new Messages(PROFILE_OBJECT_TYPE_NOT_INCLUDED, errorMessage);
				}
				else if(error.getErrorType().equals(CopyProfileViewValidationErrorType.PROFILE_VIEW_EXISTS) && error.getViewTypeName() != null){
					String errorMessage = RequestUtil.getMessage(request, "com.exception.view.exists.of.other.type");
					errorMessage = errorMessage.replace("{0}", error.getViewTypeName());
					errorMessages[i] = new Messages(VIEW_EXISTS_OF_OTHER_TYPE, errorMessage);
				}
			}
			
			// A target with an empty problem list gets a single "Success" message.
			if(validationResultsMap.get(validationErrorsEntry.getKey()).isEmpty()){
				errorMessages = new Messages[1];
				errorMessages[0] = new Messages(COPY_SUCCESSFUL, "");
			}
			
			validationData.add(new ValidationData(targetProfile.getName(), errorMessages));
		}
		
		// Runs only when copyProfileView returned an empty map. In that case every requested
		// target gets a "Success" row. For example, ids 5 and 7 give two success rows named after
		// those profiles. When the map has entries, this loop adds nothing.
		for(long targetProfileId : targetProfileIds){
			ObjectProfile targetProfile = ObjectProfileCache.getProfile(new ObjectProfileId(targetProfileId));
			if(validationResultsMap.isEmpty()){
				Messages[] errorMessages = new Messages[1];
				errorMessages[0] = new Messages(COPY_SUCCESSFUL, "");
				validationData.add(new ValidationData(targetProfile.getName(), errorMessages));
			}
		}
		
		return validationData;
	}
	
	/**
	 * Core view builder shared by the id and name endpoints. It answers 304 when the client's ETag
	 * is current, otherwise resolves the view and populates a ViewBean. Only a FieldView is
	 * populated. Grid views merge their chain of child views, MOE Top views nest sub-view beans,
	 * and all other views list association pages.
	 */
	public ViewBean getView(ProfileViewId profileViewId, ObjectProfileId profileId, ContentTypeId contentTypeId,
														boolean combineReportFrags,
														HttpServletRequest request,
														HttpServletResponse response)
					throws Exception {

		// support etag on view
		if(request.getPathInfo().startsWith("/view/")){  // only do etag for requests under /view/
			// The tag is compared as a raw string, so the header must carry exactly the value sent
			// earlier, apart from the "-gzip" suffix stripped below.
			String eTag = request.getHeader("If-None-Match");			
			if ( eTag != null )
				// remove the gzip suffix if supplied
				eTag = eTag.replace("-gzip", "");
			// The tag changes whenever any of the tracked caches is refreshed, or when the profile
			// or the user's locale differs.
			String currETag = getETag(profileId, I18NClient.getCurrentUserLocale(request));

			// The header is set on both the 304 reply and the full reply, so the client always
			// holds the latest tag.
			response.setHeader("ETag", currETag);
			if( currETag.equals( eTag )){
				// The 304 reply carries an empty ViewBean; callers that post-process the bean must
				// check the response status first.
				response.setStatus(HttpServletResponse.SC_NOT_MODIFIED);
				return new ViewBean();
			}
		}
		
		
		ObjectProfile objectProfile = ObjectProfileCache.getProfile(profileId);
		ProfileObjectType profileObjectType = objectProfile.getObjectType(contentTypeId);
				
		IProfileView profileView = null;
		
		// An id that does not belong to this object type is treated like no id at all.
		if(profileViewId!=null){
			profileView = profileObjectType.getView(profileViewId);
			
			if (profileView==null)
				profileViewId = null;
		}
		
		if(profileView == null){
			// The fallback is the default among the object type's navigational views, and its id
			// replaces the missing one for all later lookups.
			profileView = ViewUtil.getDefaultView(ViewUtil.getNavigationalViews(profileObjectType, request));
			profileViewId = profileView.getViewId();
		}
		
		ViewBean viewBean = new ViewBean();
		
		// For any view that is not a FieldView, the method returns an empty ViewBean.
		if (profileView instanceof FieldView) {
			FieldView fieldView = (FieldView) profileView;
			
			List<FieldBean> fieldList = ViewUtil.getPropertyTypesByView(profileId,
								contentTypeId, profileViewId, combineReportFrags, request);
			viewBean.setName(fieldView.getName());
			viewBean.setProfileObjectId(profileObjectType.getObjectId().toString());
			viewBean.setId(String.valueOf(profileViewId.toString()));
			viewBean.setReadOnly(ViewUtil.isFlvReadOnly(profileView));
			viewBean.setFlv(ViewUtil.isFlv(profileView));
			viewBean.setDisplayLock(ViewUtil.displayLock(contentTypeId, request));
			viewBean.setDisplayUnlock(ViewUtil.displayUnlock(request));
			// The key combines the view id with the hash of the view's modify date, so editing the
			// view changes the key. An example is "1234:" followed by the hash value.
			viewBean.setKey(profileViewId.toString() + ":" + ((FieldView)profileView).getModifyDate().hashCode());
			
			// The Grid branch below appends child fields to fieldList and child sections to
			// sections after both have been passed to the bean.
			viewBean.setFields(fieldList);
			// Defaults to false when the registry entry is absent.
			viewBean.setShowEmptySections(Registry.getBooleanValue("/OpenPages/Applications/GRCM/Add New Wizard/Show Empty Sections",false));
			
			// Fills the parent options and the default parent type; see setParentInfo.
			setParentInfo(viewBean, objectProfile, contentTypeId, request);
			
			viewBean.setMustCreateFromExisting(SOXConfiguration.isAddNewCreateFromExistingRequired(objectProfile, contentTypeId, request));
			// The registry check reports whether creating from an existing object is allowed, so
			// the flag is inverted into cannotCreateFromExisting.
			viewBean.setCannotCreateFromExisting(!SOXConfiguration.isAddNewCreateFromExistingAllowed(objectProfile, contentTypeId, request));
			ContentType contentType = MetadataCache.getContentType(contentTypeId);
			viewBean.setEnableSaveAsDraft(ObjectDraftUtil.isDraftPropertyInProfile(contentType.getName(), request));
			
			// Reads the view's translated strings for the current user's locale. When no string
			// exists, the label and guidance stay unset.
			I18NObjectProfileViewString viewString = (I18NObjectProfileViewString) I18NClient.getObjectString(fieldView.getViewId(),
							I18NClient.getCurrentUserLocale(request).getLocaleId(), request);
			if (viewString != null) {
				viewBean.setLabel(viewString.getName());
				// This marker text stands for a deliberately empty translation, so guidance is set
				// only for real text.
				if (viewString.getGuidance()!=null && !viewString.getGuidance().equals("_$_ Empty String - DO NOT TRANSLATE _$_")) {
					viewBean.setGuidance(viewString.getGuidance());						
				}
			}
			// Sections
			List<SectionBean> sections = ViewUtil.getOrderedSectionsByView(
							contentTypeId, fieldView, request);
			
			viewBean.setSections(sections);
			
			// Registry Settings
			RegistrySettingBean regBean = viewBean.getRegistrySettingBean();
			// Export settings are passed to the UI unparsed. Number of Levels uses the same key
			// and default as getContentTypesForView.
			regBean.setEnableExportEnhancement(Registry.getBooleanValue("/OpenPages/Applications/GRCM/Filtered List/Enable Object Type and Field Export Choices", false));
			regBean.setExcludedExportObjectTypes(Registry.getStringValue("/OpenPages/Applications/GRCM/Filtered List/Object Types to Exclude in Export", ""));
			regBean.setNumLevelsExport(Registry.getStringValue("/OpenPages/Applications/GRCM/Filtered List/Number of Levels to Export", "View+2"));
						
			// Starts with the view's own type. The Grid branch adds each child view's type, and
			// the list later yields one content-type bean per entry.
			List<ContentTypeId> contentTypeIds = new ArrayList<ContentTypeId>();
			contentTypeIds.add(contentTypeId);
			
			AdminService adminService = HttpContext.getAdminService(request);
			String viewTypeName = fieldView.getViewTypeName();
			// A Grid view follows a single chain of child views, one per level, and merges each
			// child's sections, fields and type into this bean.
			if ("Grid".equals(viewTypeName)){
				setCopyOptions(viewBean,request);
				// set max interactive associations
				viewBean.setMaxRealTimeAssociations(Registry.getIntValue("/OpenPages/Applications/Common/Configuration/Max Child Associations Interactive", 250));
				// These track the type one level above the current child view, and they advance at
				// the end of each loop pass.
				ContentTypeId parentContentTypeId = contentTypeId;
				String parentContentTypeName = contentType.getName();				
				IProfileView childView = ViewUtil.getChildView (request,profileId, fieldView.getViewId());
				int level = 1;
				// The loop ends when getChildView returns null for the last view in the chain.
				while(childView != null){
					
					ProfileObjectType objectType = adminService.getObjectProfileObjectType(profileId, childView.getObjectTypeId());
					
					sections.addAll(ViewUtil.getOrderedSectionsByView(objectType.getContentTypeId(), (FieldView) childView, request));
				
					List<FieldBean> childFieldList = ViewUtil.getPropertyTypesByView(profileId,
							objectType.getContentTypeId(), childView.getViewId(), combineReportFrags, request);
				
					fieldList.addAll(childFieldList);	
					// Having at least one child view marks the bean as multi-object.
					viewBean.setMultiObject(true);
					contentTypeIds.add(objectType.getContentTypeId());
					
					// The map is keyed by the parent type and holds the chain level. In a chain
					// A→B→C, a direct relation in B's view records A with 1, and one in C's view
					// records B with 2.
					if(com.openpages.apps.service.util.ObjectProfileUtil.hasDirectRelationToParentInView(childView)){
						viewBean.getDirectChildRelation().put(parentContentTypeId, level);
					}
					
					// Records, per parent type, whether the child type may be associated with a
					// locked parent object.
					boolean allowLockAssociation = SosaClient.canAssociateWithLockedObject(objectType.getName(),parentContentTypeName, request);
					
					viewBean.getRegistrySettingBean().getCanAssociateWithLocks().put(parentContentTypeId, allowLockAssociation);					
					parentContentTypeName = objectType.getName();
					parentContentTypeId = objectType.getContentTypeId();
					childView = ViewUtil.getChildView (request,profileId, childView.getViewId());
					level++;
				}			
			}

			else if ("MOE Top".equals(viewTypeName)){
				viewBean.setViewTypeName(viewTypeName);
				List<IProfileView> childViews = ViewUtil.getChildViewsByType(request,profileId, fieldView.getViewId(), null);
				List<ViewBean> childViewBeans = new ArrayList<ViewBean>();
				for (IProfileView childView:childViews){
					ViewBean subviewBean = new ViewBean();
					subviewBean.setId(childView.getViewId().toString());
					subviewBean.setName(childView.getName());
					subviewBean.setViewTypeName(childView.getViewTypeName());
					ProfileObjectType objectType = adminService.getObjectProfileObjectType(profileId, childView.getObjectTypeId());
					subviewBean.setSections(ViewUtil.getOrderedSectionsByView(objectType.getContentTypeId(), (FieldView) childView, request));
					subviewBean.setFields(ViewUtil.getPropertyTypesByView(profileId,
							objectType.getContentTypeId(), childView.getViewId(), combineReportFrags, request));
					List<ContentTypeBean> subContentTypeIds = new ArrayList<ContentTypeBean>();
					subContentTypeIds.add(createContentTypeBean(objectProfile, objectType.getContentTypeId(), request));
					subviewBean.setContentTypes(subContentTypeIds);
					childViewBeans.add(subviewBean);
				}
				viewBean.setChildViews(childViewBeans);
			}
			else {
				// Object associations with the child object types
				List<Map<String,AssociationAttributeBean>> childPageInfo = getAssociationPageInfo(contentTypeId, profileId, fieldView, combineReportFrags, request, response);
				viewBean.getChildAttributeMaps().addAll(childPageInfo);
				// 250 is used when the registry setting is absent.
				viewBean.setMaxRealTimeAssociations(Registry.getIntValue("/OpenPages/Applications/Common/Configuration/Max Child Associations Interactive", 250));
			}
			
			// now create the contents type beans. For Grid, these include the child content types
			List<ContentTypeBean> contentTypeBeans = new ArrayList<ContentTypeBean>();
			// For Grid views this covers the main type and each child type in chain order; for
			// other views it covers only the main type.
			for (ContentTypeId cTypeId:contentTypeIds){
				ContentTypeBean cTypeBean = createContentTypeBean(objectProfile, cTypeId, request);
				contentTypeBeans.add(cTypeBean);
			}
			
			viewBean.setContentTypes(contentTypeBeans);
			
			
			// A type that may be standalone is still reported as not standalone unless the user
			// can read and write its root folder.
			boolean canBeStandalone = SOXConfiguration.canBeStandalone(contentTypeId,true, request);
			if(canBeStandalone){
				ResourceId rootFolderId = contentType.getRootFolderId();
				
				ActorId actorId = HttpContext.getUserContext(request).getUser().getActorId();
				RepositoryService rs=  HttpContext.getRepositoryService(request);
				Acl rootFolderAcl = rs.getEffectiveResourceAcl(actorId, rootFolderId);
				// Both ACL flags must equal 1. A folder with read 1 and write 0 gives false.
				boolean canCreateObjectInRootFolder=(rootFolderAcl.getCanRead().intValue()== 1)&& (rootFolderAcl.getCanWrite().intValue() == 1);
				canBeStandalone = canBeStandalone && canCreateObjectInRootFolder;
								
			}
			viewBean.setCanBeStandalone(canBeStandalone);

		}
		return viewBean;
	}
	
	/**
	 * A numeric string is used directly as the id, so "42" becomes ContentTypeId 42. Any other
	 * string is looked up as a type name in the metadata cache.
	 */
	private ContentTypeId getContentTypeId(String contentType){
		ContentTypeId contentTypeId = null;
		if (StringUtil.isInteger(contentType)) {
			contentTypeId = new ContentTypeId(Long.parseLong(contentType));
		} else {
			contentTypeId = MetadataCache.getContentType(contentType).getContentTypeId();
		}
		return contentTypeId;
	}
	
	/**
	 * Grants signature permission when the user belongs to any group listed in the registry for
	 * the parent type. It returns true on the first matching group. Groups that do not exist are
	 * skipped, and an empty or missing list means no permission.
	 */
	private boolean doesUserHaveSignaturePermission(ActorId userId, String objectTypeName, SecurityService securityService)
		throws OpenpagesSessionException, OpenpagesServiceException {

		List<String> groupNameList = getSignatureUserGroups(objectTypeName);
		if(groupNameList==null || groupNameList.size()<=0)
			return false;
		
		for(String groupName:groupNameList){
			try{
				// Group names are trimmed here, so spaces around the commas in the registry value
				// are tolerated.
				Group group = (Group)securityService.getGroup(groupName.trim());
				if(group.isMember(userId))
					return true;	
			}catch(ActorNotFoundException e){
				continue;
			}
		}
		return false;
	}
	
	private List<String> getSignatureUserGroups(String objectTypeName){
		// The registry key ends with the object type name, so for type "X" the key is
		// "/OpenPages/Applications/GRCM/Signature/Permission/X".
		String key = new StringBuilder("/OpenPages/Applications/GRCM/Signature/Permission/").append(objectTypeName).toString();
		
		String groupList = Registry.getStringValue(key,"");
		groupList = groupList.trim();
		// A value rejected by StringUtil.isGood returns null, which the caller treats as no
		// permission.
		if(!StringUtil.isGood(groupList))
			return null;
		
		return StringUtil.split(groupList,",");
	}
	
	/**
	 * Builds the view ETag from the newest timestamp across seven caches, plus the profile id and
	 * the locale code. For example, if the newest timestamp is 5000 the tag is "5000_", then the
	 * profile id text, then "_", then the locale code. A refresh of any of these caches produces a
	 * new tag.
	 */
	private String getETag(ObjectProfileId profileId, OpenpagesLocale locale){
		final int len=7;
		Long[] modDates = new Long[len];
		modDates[0] = I18NObjectStringCache.getCache().getLastModified().getTime();
		modDates[1] = BundleDefinitionCache.getLastRefreshedAt().getTime();
		modDates[2] = RegistryCache.getCache().getLastModified().getTime();
		modDates[3] = CurrencyCache.getLastModified().getTime();
		modDates[4] = ObjectProfileCache.getLastModified().getTime();
		modDates[5] = DependencyCache.getCache().getLastModified().getTime();
		modDates[6] = I18NApplicationStringCache.getCache().getLastModified().getTime();	
		
		// Keeps a running maximum across all seven timestamps, starting from the first one.
		long latest = modDates[0];
		
		for (int i=1; i<len; i++){
			latest = Math.max(latest, modDates[i]);
		}
		
		return 	Long.toString(latest) + "_" + profileId.toString() + "_" + locale.getLocaleCode();
	}
	
	/**
	 * Describes one content type for the UI: its name, id, singular and plural labels, its object
	 * type id in this profile, an icon path and creation views. SOXDocument also gets file-name
	 * rules.
	 */
	private ContentTypeBean createContentTypeBean( ObjectProfile objectProfile, ContentTypeId cTypeId, HttpServletRequest request ) throws Exception{
		MetaDataService metaDataService = HttpContext.getMetadataService(request);
		ContentType ct =  metaDataService.getContentType(cTypeId);	
		ContentTypeBean cTypeBean = new ContentTypeBean();	
		cTypeBean.setName(ct.getName());
		cTypeBean.setId(cTypeId.toString());
		I18NContentTypeString cTypeString =  I18NClient.getObjectTypeString(cTypeId, request);
		// Both labels come from the localized content-type strings for the current request.
		cTypeBean.setLabel(cTypeString.getSingularLabel());
		cTypeBean.setPluralLabel(cTypeString.getPluralLabel());
		ProfileObjectType pot = objectProfile.getObjectType(cTypeId);
		// The type is expected to be part of the given profile, since its profile object type id
		// is read without a check.
		cTypeBean.setProfileObjectTypeId(pot.getObjectTypeId().toString());
		int categoryId=ct.getCategoryId();
		// the icon is determined by the category and the object type name
		String iconPath=ObjectTypeUtil.determineIconPath(categoryId, ct.getName());
		cTypeBean.setIconPath(iconPath);
		// Only documents get the allowed extensions, the illegal file-name characters from the
		// registry, and a fixed maximum file-name length of 252.
		if(ct.getName().equals("SOXDocument")){
			cTypeBean.setAllowedFileExtensions(com.openpages.apps.common.objecttype.ObjectTypeUtil.getValidFileExtensions(ct));
			cTypeBean.setIllegalFileNameChars(AuroraRegistry.getStringValue("/OpenPages/Common/Illegal Characters/File Name/Illegal Characters", ""));
			cTypeBean.setFileNameMaxLength(252);
		}
		cTypeBean.setCreationViews(ViewUtil.getCreationViewsAsOptionsList(request, ct));
		
		return cTypeBean;
	}
	
	
	/**
	 * Fills the bean's parent options and picks a default parent type. A parent type is offered
	 * when its association to this type is supported and the type is in the profile. For
	 * SOXSignature, the current user must also belong to a signature group for that parent, and
	 * each parent is limited to one.
	 */
	private void setParentInfo(ViewBean viewBean, ObjectProfile objectProfile, ContentTypeId contentTypeId, HttpServletRequest request) throws Exception{
		
		OpenpagesSession session = HttpContext.getOpenpagesSession(request);
		MetaDataService metaDataService = HttpContext.getMetadataService(request);
		
		ContentType contentType = metaDataService.getContentType(contentTypeId);
		// A signature type also forces single-parent mode for the whole bean.
		boolean isSignature = "SOXSignature".equals(contentType.getName());
			
		viewBean.setSingleParentOnly(isSignature);
		
		// Get the parent info to put in the context
		
		if ((metaDataService.getContentTypeAssociations()!=null) && 
				(metaDataService.getContentTypeAssociations().getParentContentTypes(contentTypeId) != null)){
			// Both the map and the per-type parent list were checked for null just above.
			ContentTypeAssociationMap contentTypeAssociationMap = metaDataService.getContentTypeAssociations();
			List<ContentTypeId> parentIDs = ObjectTypeUtil.getEnabledNonRefAssociatedObjectTypeIds(contentTypeId, 2, HttpContext.getOpenpagesSession(request));
			// Records which parent type ids were offered, so the default-parent choice below can
			// pick only from those.
			Map<Long,Boolean> parentIdIncludedMap = new HashMap<Long, Boolean>();
			// for signatures, filter out parents whose signature groups do not include the current user
			ActorId currentActor = HttpContext.getUserContext(request).getUser().getActorId();
			for(ContentTypeId pID : parentIDs){
				ContentTypeAssociation cta = contentTypeAssociationMap.getContentTypeAssociation(pID, contentTypeId, 1);
				// A parent is offered only if its association to this type is supported and the
				// parent type is part of the user's profile.
				if (cta.getIsSupported() == 1 && objectProfile.getObjectType(pID) != null) {		
					ContentType ct = metaDataService.getContentType(pID);
					String parentContentTypeName = ct.getName();
					boolean validParentOrCanSignoff = true;
					// check that the current user may sign off on this parent type
					if(isSignature) {
						 // Only signatures need this check; every other type keeps
						 // validParentOrCanSignoff true.
						 validParentOrCanSignoff = doesUserHaveSignaturePermission(currentActor, parentContentTypeName, session.getSecurityService());					
					}
					if(validParentOrCanSignoff) {
						AssociationAttributeBean pa = new AssociationAttributeBean();
						// Signatures are capped at one parent; other types use the maximum defined
						// on the association.
						if (isSignature)
							pa.setMaxParents(String.valueOf(1));
						else
							pa.setMaxParents(String.valueOf(cta.getMaxParents()));
						pa.setLabel(I18NClient.getObjectTypeLabel(ct, true, request));
						// Parents are keyed by the string form of their content-type id.
						viewBean.getParentAttributeMap().put(pID.toString(),pa);
						parentIdIncludedMap.put(pID.getId(), true);
					}
				}
			}

			// Get the preferred the default parent info to put in the context
			List<Long> parentPreferenceList = SOXConfiguration.getParentPreferenceList(objectProfile, contentTypeId, request);
			String defaultParentObjectTypeId = null;
			// The first preferred parent that is among the offered parents and not disallowed as
			// primary becomes the default. If there is none, the default stays null.
			for (int i=0; i< parentPreferenceList.size(); i++){

				// the preferred parent may not be available for this object
				ContentType parentContentType =MetadataCache.getContentType(new ContentTypeId(parentPreferenceList.get(i)));
				// A preferred id with no content type gives an empty name for the primary-parent
				// check.
				String parentObjectTypeName = parentContentType != null ? parentContentType.getName() : "";

				// The map keys are boxed Long ids, so matching against the Long preference values
				// compares by numeric value.
				if (parentIdIncludedMap.containsKey(parentPreferenceList.get(i)) && !SOXConfiguration.isDisallowedFromBeingPrimaryParent(parentObjectTypeName,contentType.getName())) {
					defaultParentObjectTypeId = String.valueOf(parentPreferenceList.get(i));
					break;
				}
			}
			// Stays null when no preferred parent qualifies.
			viewBean.setDefaultParentObjectTypeId(defaultParentObjectTypeId);
		}
	}
	
	
	/**
	 * Lists the association child types shown under a view, grouped into pages. Sub-List and
	 * Sub-Hierarchy child views count only when their type is an enabled association of this type.
	 * Each separate-page type gets its own map, and all other types share one map added last. For
	 * example, A marked "Y", B marked "N" and C with no mark give [{A}, {B, C}].
	 */
	private List<Map<String, AssociationAttributeBean>> getAssociationPageInfo(ContentTypeId contentTypeId, ObjectProfileId profileId, FieldView fieldView, boolean combineReportFrags,
																			HttpServletRequest request,  HttpServletResponse response) throws Exception{
		
		List<IProfileView> childObjectViews =  ViewUtil.getChildViewsByType(request,profileId, fieldView.getViewId(), "Sub-List View");
		childObjectViews.addAll(ViewUtil.getChildViewsByType(request, profileId, fieldView.getViewId(), "Sub-Hierarchy View"));
		List<Map<String, AssociationAttributeBean>> childPageInfo = new ArrayList<Map<String, AssociationAttributeBean>>();
		
		AdminService adminService = HttpContext.getAdminService(request);
		MetaDataService metaDataService = HttpContext.getMetadataService(request);			
		// Child views whose type is not an enabled association of this type are ignored below.
		List<ContentTypeId> childObjectTypeIds = ObjectTypeUtil.getEnabledAssociatedObjectTypeIds(contentTypeId, 1, HttpContext.getOpenpagesSession(request));
		Map<String, AssociationAttributeBean> sharedPageMap = new HashMap<String, AssociationAttributeBean>();			
		for (int i = 0; i < childObjectViews.size(); i++) {

			FieldView childView = (FieldView) childObjectViews.get(i);
			ProfileObjectType objectType = adminService.getObjectProfileObjectType(profileId, childView.getObjectTypeId());
			ContentTypeId childContentTypeId = objectType.getContentTypeId();
			if (childObjectTypeIds.contains(childContentTypeId)) {
				AssociationAttributeBean assocAttrBean = new AssociationAttributeBean();
				ContentType childContentType = metaDataService.getContentType(childContentTypeId);														
				
				assocAttrBean.setLabel(I18NClient.getObjectTypeLabel(childContentType, true, request));							
				// determine whether the view should go onto a separate page. 
				String isSeparatePage = childView.getExtendedAttribute(IProfileView.AttributeType.IS_SEPARATE_PAGE);
				// A missing attribute or "N" keeps the type on the shared page; any other value
				// gives it a page of its own.
				if (isSeparatePage != null && !isSeparatePage.equals("N")) {
					Map<String, AssociationAttributeBean> pageMap = new HashMap<String, AssociationAttributeBean>();
					pageMap.put(childContentTypeId.toString(), assocAttrBean);
					childPageInfo.add(pageMap);
				}
				else {
					sharedPageMap.put(childContentTypeId.toString(), assocAttrBean);
				}						
				
			}
		}
		
		// The shared page is added only when it has at least one entry, and always after the
		// separate pages.
		if (sharedPageMap.size() > 0) {
			childPageInfo.add(sharedPageMap);
		}
		return childPageInfo;
		
	}

	/**
	 * Copies the Grid copy-dialog settings into the bean's registry settings. Boolean.valueOf
	 * treats only "true" (in any case) as true, so both show flags default to true and any other
	 * text turns them off. The conflict policy is passed through as text, empty by default.
	 */
	private void setCopyOptions(ViewBean viewBean, HttpServletRequest request) throws Exception{
        String showNameResolutions = FrameworkConfiguration.getSetting("Configuration/Copy Options/Show Name Conflict Resolution Options", "true", request);
        String showObjectCopyOptions = FrameworkConfiguration.getSetting("Configuration/Copy Options/Show Object Copy Options", "true", request);
        String defaultResolutionStr = FrameworkConfiguration.getSetting("Configuration/Copy Options/Conflict Policy", "", request);
      
        viewBean.getRegistrySettingBean().setShowNameResolutions(Boolean.valueOf(showNameResolutions));
        viewBean.getRegistrySettingBean().setShowObjectCopyOptions(Boolean.valueOf(showObjectCopyOptions));
        viewBean.getRegistrySettingBean().setDefaultResolutionStr(defaultResolutionStr);
	}
	
	
}
