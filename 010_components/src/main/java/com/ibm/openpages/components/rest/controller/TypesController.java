/*
 * Serves JSON lists of object types for pickers, "add new" menus and search screens, and answers
 * whether a single type can be added. The walker-based endpoints create one
 * ContentTypesFilteringData per request, which lazily fetches and caches the profile, its type
 * ids, global search status, RLS rules and filter-view data. A ContentTypesWalker goes through the
 * profile's type ids and keeps a type only when all of its ContentTypeFilter predicates accept it.
 * It then builds a bean for the type and hands it to a ContentTypeVisitor. The resource-based and
 * parent-based endpoints instead resolve candidate types through profile associations and add-new
 * security checks, then drop names found in createExcludedTypesSet. The filters of one endpoint
 * share a single filtering-data instance, so its caches are filled once and reused by every later
 * check.
 */
package com.ibm.openpages.components.rest.controller;

import com.google.common.base.Predicate;
import com.ibm.openpages.components.common.bean.ContentTypeBean;
import com.ibm.openpages.components.common.bean.OptionBean;
import com.ibm.openpages.components.common.util.CommonUtil;
import com.ibm.openpages.components.common.util.ViewUtil;
import com.ibm.openpages.components.contenttypes.ObjectTypesAndFilters;
import com.ibm.openpages.components.contenttypes.ObjectTypesAndFiltersResponse;
import com.openpages.apps.common.FrameworkConfiguration;
import com.openpages.apps.common.admin.AdminClient;
import com.openpages.apps.common.filter.ObjectFiltersWalker;
import com.openpages.apps.common.i18n.I18NClient;
import com.openpages.apps.common.objectprofile.ObjectProfileUtil;
import com.openpages.apps.common.resource.ResourceClient;
import com.openpages.apps.common.security.SecurityUtil;
import com.openpages.apps.common.util.HttpContext;
import com.openpages.apps.common.util.StringUtil;
import com.openpages.apps.service.util.ObjectTypeUtil;
import com.openpages.apps.sosa.SOXConfiguration;
import com.openpages.apps.sosa.util.SOXUtil;
import com.openpages.sdk.OpenpagesServiceException;
import com.openpages.sdk.OpenpagesSessionException;
import com.openpages.sdk.admin.AdminService;
import com.openpages.sdk.admin.globalsearch.GlobalSearchStatus;
import com.openpages.sdk.admin.objectprofile.IProfileView;
import com.openpages.sdk.admin.objectprofile.ObjectProfile;
import com.openpages.sdk.admin.objectprofile.ObjectProfileCache;
import com.openpages.sdk.admin.objectprofile.ObjectProfileId;
import com.openpages.sdk.admin.objectprofile.ProfileObjectType;
import com.openpages.sdk.admin.registry.Registry;
import com.openpages.sdk.admin.registry.RegistryException;
import com.openpages.sdk.admin.rls.RLSContentTypeRules;
import com.openpages.sdk.admin.rls.RLSRule;
import com.openpages.sdk.common.OpenpagesException;
import com.openpages.sdk.metadata.ContentType;
import com.openpages.sdk.metadata.ContentTypeId;
import com.openpages.sdk.metadata.ContentTypeSummary;
import com.openpages.sdk.metadata.MetaDataService;
import com.openpages.sdk.metadata.MetadataCache;
import com.openpages.sdk.repository.LabelId;
import com.openpages.sdk.repository.Resource;
import com.openpages.sdk.repository.ResourceId;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * REST services controller for listing object (content) types.
 */
@Controller
@RequestMapping("types")
public class TypesController extends BaseRestController
{	
	/**
	 * Returns every non-excluded type of the requested profile, each with four flags and its saved
	 * filters. Only the exclusion filter decides which types are listed. The add-new, faceted and
	 * filter-view predicates are never added to the walker, so they only set flags on types that
	 * are already accepted. The CanAddNewFilter and FacetedSearchFilter constructors run before
	 * traversal and fill shared caches (add-new types, RLS rules). A failure there aborts the
	 * whole request.
	 */
	@RequestMapping(value = "typesAndFilters", method = RequestMethod.GET, headers="Accept=application/json")
    public @ResponseBody ObjectTypesAndFiltersResponse getUserAcceptableObjectsAndFilters(@RequestParam Long profileID, HttpServletRequest request) throws Exception
    {
        ObjectTypesAndFiltersResponse response = new ObjectTypesAndFiltersResponse();
        final ObjectProfileId objectProfileId = new ObjectProfileId(profileID);
        final ContentTypesFilteringData filteringData = createContentTypesFilteringData();
		filteringData.setHttpServletRequest(request);
		// setObjectProfileId loads the profile from ObjectProfileCache, so getContentTypeIds lists
		// this profile's types instead of the profile taken from the request.
		filteringData.setObjectProfileId(new ObjectProfileId(profileID));
		// The identity walker builds beans with only name, id and label, so creation views are
		// fetched per type further down, and only for creatable types.
		final ContentTypesWalker walker = new ContentTypesIdentityWalker(filteringData);
		final ContentTypeFilter contentTypeFilter = new ContentTypeFilter(filteringData);
		walker.addContentTypeFilter(contentTypeFilter);
		// The registry path passed here makes types disabled at the home page dashboard launch
		// points count as not creatable.
		final CanAddNewFilter canAddNewFilter = new CanAddNewFilter(filteringData, request, "/OpenPages/Applications/GRCM/Add New Wizard/Disable Add New Home Page Dashboard Launch Points");
		final FacetedSearchFilter facetedSearchFilter = new FacetedSearchFilter(filteringData);
		final ContentTypeFilterViewEnabled filterViewEnabledFilter = new ContentTypeFilterViewEnabled(filteringData);
        walker.traverse(new ContentTypeVisitor()
        {
			@Override
			public void visit(ContentTypeBean contentTypeBean) 
			{
				// For each content type determine if...
				final ContentTypeId contentTypeId = new ContentTypeId(Long.parseLong(contentTypeBean.getId()));
				//
				// 1. Can be added on the dashboard launch point,
				// 2. Is global search enabled for this type, or RLS access,
				// 3. Is filter view enabled
				//
				final ObjectTypesAndFilters objectTypeBean = new ObjectTypesAndFilters(
					contentTypeBean.getId(), contentTypeBean.getName(), 
					contentTypeBean.getLabel(), canAddNewFilter.apply(contentTypeId),
					facetedSearchFilter.apply(contentTypeId), 
					filteringData.hasAccessToContentType(contentTypeId), 
					filterViewEnabledFilter.apply(contentTypeId));
				//
				// Get the creation views if possible. We don't need to show them if 
				// we cannot create a new object
				if(objectTypeBean.isCreateable())
				{
					// A failure here only leaves the bean without creation views; the type is
					// still listed.
					try
					{
						final List<OptionBean> creationViews = filteringData.getTypeCreationViewsAsOptionsList(contentTypeId);
						// An empty list is not set, so a creatable type with no creation views
						// keeps the bean's default value.
						if(creationViews.size() > 0)
						{
							objectTypeBean.setCreationViews(creationViews);
						}
					}
					catch(Exception ex)
					{
						// No op
					}
				}
				//
				// Get the filters
				try
				{
					final ObjectFiltersWalker objectFilterWalker = new ObjectFiltersWalker(true);
					// Filters are looked up by type name for the profile id passed in, not for the
					// profile of the request.
					objectFilterWalker.traverse(contentTypeBean.getName(), objectProfileId, request, new ObjectFiltersWalker.Visitor() 
					{								
						public void visitFilterInfo(ObjectFiltersWalker.FilterInfo filterInfo) 
						{
							// Only id, name and public flag are kept; filter details are ignored
							// by the empty visitFilterDetail.
							objectTypeBean.addFilter(filterInfo.getId(), filterInfo.getName(), filterInfo.isFilterPublic());
						}
								
						public void visitFilterDetail(ObjectFiltersWalker.FilterDetail filterDetail) 
						{
							// No op
						}
					});
				}
				catch(final Exception ex)
				{
					// On failure the type is still added below, with whatever filters were
					// collected before the exception.
					final String msg = new StringBuilder("Error processing filters for content type ").append(contentTypeBean.getName()) .toString();
					logger.error(msg, ex);
				}
				// Types are added whatever their flags are; the flags tell the caller what it may
				// do with each type.
				response.addObjectType(objectTypeBean);
			}        	
        });
        return response;
    }

	/**
	 * @return List&lt;ContentTypeBean&gt;
	 */
	@RequestMapping(value = "all", method = RequestMethod.GET, headers="Accept=application/json")
    public @ResponseBody List<ContentTypeBean> getAllContentTypes(HttpServletRequest request) throws Exception 
    {
        // Lists every type known to MetadataCache, not only the profile's types. With isAddNew
        // false, only the built-in names are excluded, not the registry-disabled names.
        List<ContentTypeBean> typeList = new ArrayList<ContentTypeBean>();
                
        Set<String> excludedTypesSet = this.createExcludedTypesSet(false, request);
        addAllContentTypesToList(typeList, excludedTypesSet, request);
        
        return typeList;

    }
	
	/**
	 * Returns true only when all three checks pass: add-new is enabled for the type, its name is
	 * neither built-in nor registry-disabled, and it is not disabled at the filtered-list global
	 * launch points. The && chain stops at the first check that fails.
	 */
	@RequestMapping(value = "canAddNew/{contentTypeName}", method = RequestMethod.GET, headers="Accept=application/json")
    public @ResponseBody Boolean getFacetedContentType(HttpServletRequest request, @PathVariable String contentTypeName) throws Exception {
		// The type is resolved by name alone; the id argument is passed as null.
		ContentTypeId typeId = ViewUtil.getContentTypeId(contentTypeName, null);
		Set<String> excludedTypesSet = this.createExcludedTypesSet(true, request);
		if (SOXConfiguration.isAddNewEnabledForObjectType(request, typeId) &&
			!excludedTypesSet.contains(contentTypeName) &&
			SOXConfiguration.isAddNewEnabledForObjectTypeAtLauchPoint(request, 
				"/OpenPages/Applications/GRCM/Add New Wizard/Disable Add New Home Page Filtered List Global Launch Points", 
				contentTypeName)
		){
			return true;
		}
		return false;
	}
	
	/**
	 * Callback that receives one bean for each type the walker accepts, in the order of the
	 * profile's type ids.
	 */
	public interface ContentTypeVisitor {
		public void visit(ContentTypeBean contentTypeBean);
	}
	
	/**
	 * Walker producing beans that carry only the name, id and label of a type.
	 */
	class ContentTypesIdentityWalker extends ContentTypesWalker {
		/**
		 * Shares the filtering data, and so its caches, with the filters built on the same
		 * instance.
		 */
		ContentTypesIdentityWalker(ContentTypesFilteringData filteringData) {
			super(filteringData);
		}
		/**
		 * Convert meta data content type API object into REST/JSL API object.
		 * @param contentTypeId
		 * @throws Exception
		 */
		@Override
		ContentTypeBean createContentTypeBean(ContentTypeId contentTypeId) throws Exception {
			// Unlike the base walker, this bean leaves out description, JSP path, folder path and
			// creation views, so no creation-view lookup runs per type.
			final ContentTypeBean typeBean = new ContentTypeBean();
	        final ContentType contentType = MetadataCache.getContentType(contentTypeId);
	        typeBean.setName(contentType.getName());
	        typeBean.setId(Long.toString(contentType.getContentTypeId().getId()));
	        typeBean.setLabel(filteringData.getObjectTypeLabel(contentType));
		    return typeBean;
		}
	}
	
	/**
	 * Each call returns a new instance with empty caches, its exclusion set seeded with the
	 * built-in names.
	 */
	public static ContentTypesFilteringData createContentTypesFilteringData() {
		return new ContentTypesFilteringData();
	}
	
	/**
	 * Base walker: reads the profile's type ids from the filtering data, applies the AND of its
	 * filters, and passes a full bean for each accepted type to the visitor.
	 */
	class ContentTypesWalker {
		/**
		 * Stays null until the first filter is added; while null, every type is accepted.
		 */
		private List<ContentTypeFilter> contentTypeFilters = null;
		protected final ContentTypesFilteringData filteringData;
		ContentTypesWalker(ContentTypesFilteringData filteringData) {
			this.filteringData = filteringData;
		}
		/**
		 * The addition of a filter will change how content type is accepted in the walker.
		 * Every filter has to accept a content type for the walker to accept it.
		 * @param contentTypeFilter
		 */
		void addContentTypeFilter(ContentTypeFilter contentTypeFilter) {
			// The list is created on first use, so a walker with no filters never allocates it.
			if(contentTypeFilters == null) {
				contentTypeFilters = new ArrayList<ContentTypeFilter>();
			}
			contentTypeFilters.add(contentTypeFilter);
		}
		/**
		 * All filters must accept, and checking stops at the first rejection. Filters run in the
		 * order they were added, so later filters are not evaluated for a rejected type.
		 */
		boolean isContentTypeAccepted(ContentTypeId contentTypeId) {
			if(contentTypeFilters != null) {
				Iterator<ContentTypeFilter> iterator = contentTypeFilters.iterator();
				while(iterator.hasNext()) {
					ContentTypeFilter contentTypeFilter = iterator.next();
					if(!contentTypeFilter.apply(contentTypeId)) {
						return false;
					}
				}
				return true;
			}
			else {
				return true;
			}
		}
		void traverse(ContentTypeVisitor visitor) throws Exception {
			// When no profile id was set and the request has no profile, getContentTypeIds throws
			// and traversal never starts.
			final List<ContentTypeId> contentTypeIds = filteringData.getContentTypeIds();
	        for(final ContentTypeId contentTypeId : contentTypeIds) {
	        	if(isContentTypeAccepted(contentTypeId)) {
	        		// An exception while building a bean ends the traversal and propagates; types
	        		// after it are not visited.
	        		visitor.visit(createContentTypeBean(contentTypeId));
	        	}
	        }
		}
		/**
		 * Convert meta data content type API object into REST/JSL API object.
		 * @param contentTypeId
		 * @throws Exception
		 */
		ContentTypeBean createContentTypeBean(ContentTypeId contentTypeId) throws Exception {
			// Full bean, including creation views. getTypeCreationViewsAsOptionsList returns an
			// empty list instead of throwing.
			final ContentTypeBean typeBean = new ContentTypeBean();
	        final ContentType contentType = MetadataCache.getContentType(contentTypeId);
	        typeBean.setName(contentType.getName());
	        typeBean.setId(Long.toString(contentType.getContentTypeId().getId()));
	        typeBean.setDescription(contentType.getDescription());
	        typeBean.setJspPath(contentType.getJspPath());
	        typeBean.setFolderPath(contentType.getRootFolderPath());
	        typeBean.setLabel(filteringData.getObjectTypeLabel(contentType));
	        typeBean.setCreationViews(filteringData.getTypeCreationViewsAsOptionsList(contentType));
		    return typeBean;
		}
	}
	
	/**
	 * Base predicate that rejects types whose name is in the filtering data's exclusion set.
	 * Subclasses call super.apply to add this check to their own conditions.
	 */
	class ContentTypeFilter implements Predicate<ContentTypeId> {
		protected final ContentTypesFilteringData filteringData;
		ContentTypeFilter(ContentTypesFilteringData filteringData) {
			this.filteringData = filteringData;
		}
		@Override
		public boolean apply(ContentTypeId contentTypeId) {
			return !filteringData.isTypeExcluded(contentTypeId);
		}
	}
	
	/**
	 * Requires global search to be usable and the type to have full-text search active. After
	 * that, direct metadata access is enough. Otherwise the type is accepted only by an RLS read
	 * rule that also passes the exclusion check.
	 */
	private class FacetedSearchFilter extends ContentTypeAccessibleByRulesFilter {
		FacetedSearchFilter(ContentTypesFilteringData filteringData) throws Exception {
			super(filteringData);
		}
		@Override
		public boolean apply(ContentTypeId contentTypeId) {
			if(filteringData.isTypeGlobalSearchActive(contentTypeId)) {
				// Because || short-circuits, the rule-based check, and the exclusion check inside
				// it, runs only when direct access is denied.
				return (filteringData.hasAccessToContentType(contentTypeId) || super.apply(contentTypeId));
			}
			else {
				return false;
			}
		}
	}
	
	/**
	 * Accepts a type only when the cached RLS rules give it read capability and its name is not
	 * excluded.
	 */
	class ContentTypeAccessibleByRulesFilter extends ContentTypeFilter {
		ContentTypeAccessibleByRulesFilter(ContentTypesFilteringData filteringData) throws Exception {
			super(filteringData);
			// This must run before apply: typeHasRLSSecurityReadCapability only reads the cached
			// map and returns false while that map is still null. The returned map is not needed
			// here.
			filteringData.getAllRLSExtendedReadRules();
		}
		@Override
		public boolean apply(ContentTypeId contentTypeId) {
			return (filteringData.typeHasRLSSecurityReadCapability(contentTypeId) && super.apply(contentTypeId));
		}
	}
	
	/**
	 * Decides whether a type can be created through add-new at a given launch point. Several
	 * lazily built lists are cached on the instance: launch-point exclusions, registry exclusions,
	 * types with a parent in the profile, and the resulting enabled types.
	 */
	class CanAddNewFilter extends ContentTypeFilter {
		private List<ContentTypeId> addNewContentTypeIds = null;
		private List<ContentTypeId> addNewExcludedTypes = null;
		private String addNewLaunchPointRegSetting = null;
		private Set<String> excludedTypesSetForAddNewLaunchPoint = null;
		/**
		 * Stays null until initExcludedTypesSetForAddNewLaunchPoint runs. The constructor and
		 * apply unbox it, so that method must run first.
		 */
		private Boolean allAddNewTypesExcludedByRegSetting = null;
		private HttpServletRequest request = null;
		private List<ContentTypeId> parentedContentTypeIds = null;
		CanAddNewFilter(
				ContentTypesFilteringData filteringData,
				HttpServletRequest request,
				String addNewLaunchPointRegSetting
		) throws Exception {
			super(filteringData);
			this.request = request;
			this.addNewLaunchPointRegSetting = addNewLaunchPointRegSetting;
			this.initExcludedTypesSetForAddNewLaunchPoint();
			// When the launch point disables all types, the enabled-type lookup is skipped
			// entirely.
			if (!this.allAddNewTypesExcludedByRegSetting) {
				this.getAddNewEnabledTypes();
			}
		}
		@Override
		public boolean apply(ContentTypeId contentTypeId) {
			try {
				// If the launch point disables everything, the answer is false with no further
				// lookups. Otherwise the type must be in the enabled list and also pass the base
				// exclusion check. Errors give false.
				return this.allAddNewTypesExcludedByRegSetting ? false : isTypeAddNewEnabled(contentTypeId) && super.apply(contentTypeId);
			}
			catch(Exception ex) {
				logger.error("Error processing the CanAddNewFilter", ex);
				return false;
			}
		}
		private void initExcludedTypesSetForAddNewLaunchPoint() throws Exception {
			if (this.excludedTypesSetForAddNewLaunchPoint == null) {
				// An empty or missing setting path gives an empty exclusion set, so no type is
				// excluded at the launch point.
				if (StringUtil.isGood(this.addNewLaunchPointRegSetting)) {
					this.excludedTypesSetForAddNewLaunchPoint = 
						SecurityUtil.getDisabledObjectTypesAtLauchPoint(request, this.addNewLaunchPointRegSetting);
				}
				else {
					this.excludedTypesSetForAddNewLaunchPoint = new HashSet<String>();
				}
				// The all-types flag is derived from the set itself, so it is recomputed only when
				// the set is built.
				this.allAddNewTypesExcludedByRegSetting = 
					SecurityUtil.containAllTypesAtLauchPoint(this.excludedTypesSetForAddNewLaunchPoint);
			}
		}
		/**
		 * Combines the type names disabled at the launch point with the registry's comma-separated
		 * list of disabled types, converted to type ids. The result is cached after the first
		 * call.
		 */
		private List<ContentTypeId> getAddNewExcludedTypes() throws Exception {
			if(addNewExcludedTypes == null) {
				addNewExcludedTypes = new ArrayList<ContentTypeId>();
				// When all types are excluded, an empty list is cached and returned;
				// isAddNewTypeExcluded answers true in that case without reading it.
				if (this.allAddNewTypesExcludedByRegSetting) {
					return addNewExcludedTypes;
				}
				// Add new launch point exclusion types
				final Iterator<String> iAddNewLaunchPointExclusions = this.excludedTypesSetForAddNewLaunchPoint.iterator();
				while(iAddNewLaunchPointExclusions.hasNext()) {
					final ContentType contentType = MetadataCache.getContentType(iAddNewLaunchPointExclusions.next());
					// A launch-point name with no matching type is skipped.
					if (contentType != null) {
						addNewExcludedTypes.add(contentType.getContentTypeId());
					}
				}
				// Registry setting for excluded types
				String disabledTypes = null;
		    	try {
		    		// The second argument is the default, so a missing setting yields an empty
		    		// string and no registry exclusions.
		    		disabledTypes = Registry.getStringValue("/OpenPages/Applications/GRCM/Add New Wizard/Object Types Disabled", "");
		    		if(StringUtil.isGood(disabledTypes)) {
		    			// For example, "Risk,Control" gives two names, each resolved to its type
		    			// id.
		    			final ArrayList<String> typeNames = StringUtil.split(disabledTypes, ",");
		    			for(String contentTypeName : typeNames) {
		    				ContentType contentType = MetadataCache.getContentType(contentTypeName);
		    				addNewExcludedTypes.add(contentType.getContentTypeId());
		    			}
		    		}
		        } 
		        catch (Exception e) {
		        	// A failure while resolving a registry name ends the loop. Ids added before
		        	// it, including all launch-point ids, stay in the list.
		        	logger.error("Error adding registry content type exclusions to the excluded types list", e);
		        }
			}
			return addNewExcludedTypes;
		}
		private boolean isAddNewTypeExcluded(ContentTypeId contentTypeId) throws Exception {
			return this.allAddNewTypesExcludedByRegSetting ? true : getAddNewExcludedTypes().contains(contentTypeId);
		}
		/**
		 * Asks SecurityUtil which profile types with a parent the user can create through add-new,
		 * with no context resource (null). It then removes the excluded ids and caches the result.
		 */
		private List<ContentTypeId> getAddNewEnabledTypes() throws Exception {
			if(addNewContentTypeIds == null) {
				addNewContentTypeIds = new ArrayList<ContentTypeId>();
				final List<ContentTypeId> ofTypeIds = SecurityUtil.getObjectTypesCanCreateForAddNew(request, getParentedContentTypeIds(), null);
				for(ContentTypeId ofTypeId : ofTypeIds) {
					if(!isAddNewTypeExcluded(ofTypeId)) {
						addNewContentTypeIds.add(ofTypeId);
					}
				}
			}
			return addNewContentTypeIds;
		}
		/**
		 * Any error while building the list gives false instead of propagating.
		 */
		private boolean isTypeAddNewEnabled(ContentTypeId contentTypeId) {
			try {
				final List<ContentTypeId> enabledTypes = getAddNewEnabledTypes();
				return (enabledTypes != null && enabledTypes.contains(contentTypeId));
			}
			catch(Exception ex) {
				logger.error("Error checking type for add new enablement", ex);
				return false;
			}
		}
		/**
		 * Profile types that can stand alone or have at least one parent
		 * association in the profile.
		 *
		 * @return List<ContentTypeId>
		 * @throws Exception
		 */
		private List<ContentTypeId> getParentedContentTypeIds() throws Exception {
			// Built once per filter. A type that cannot stand alone is kept only if the profile
			// gives it at least one parent association. A standalone type is always kept.
			if (this.parentedContentTypeIds == null) {
		        this.parentedContentTypeIds = new ArrayList<ContentTypeId>();
		        final List<ContentTypeId> contentTypeIds = filteringData.getContentTypeIds();
		        for(final ContentTypeId contentTypeId : contentTypeIds) {
		        	if (!SOXConfiguration.canBeStandalone(contentTypeId, request)) {
		        		final List<ContentTypeId> parentTypeIds = getParentAssociations(contentTypeId, filteringData.getObjectProfile(), request);
		        		// For example, a non-standalone type with zero parent associations in the
		        		// profile is skipped by continue and so can never be offered through
		        		// add-new.
		        		if (parentTypeIds.size() == 0) {
		        			continue;
		        		}
		        	}
		        	this.parentedContentTypeIds.add(contentTypeId);
		        }
			}
			return this.parentedContentTypeIds;
		}
	}
	
	/**
	 * Accepts a type only when its profile views enable the filter list view, the user has
	 * metadata access, and its name is not excluded.
	 */
	private class ContentTypeFilterViewEnabled extends ContentTypeFilter {
		ContentTypeFilterViewEnabled(ContentTypesFilteringData filteringData) {
			super(filteringData);
		}
		@Override
		public boolean apply(ContentTypeId contentTypeId) {
			if (filteringData.isTypeFilterViewEnabled(contentTypeId)) {
				return super.apply(contentTypeId);
			}
			else {
				return false;
			}
		}
	}
	
	/**
	 * Request-scoped bag of lazily loaded lookups shared by the walker and filters. The request
	 * must be set before any getter that reaches a service. The profile comes from
	 * setObjectProfileId when called, otherwise from the request.
	 */
	public static final class ContentTypesFilteringData {
		/**
		 * A copy of the built-in names, so this instance never shares the static set.
		 */
		private Set<String> excludedTypes = null;
		private HttpServletRequest request = null;
		private ObjectProfileId _objectProfileId = null;
		private ObjectProfile _objectProfile = null;
		private MetaDataService metaDataService = null;
		private List<ContentTypeId> contentTypeIds = null;
		private List<ContentTypeId> filterViewEnabledTypes = null;
		private Boolean globalSearchEnabled = null;
		private AdminService adminService = null;
		private GlobalSearchStatus globalSearchStatus = null;
		private Map<ContentTypeId, Boolean> rlsEnabledTypes = null;
		public ContentTypesFilteringData() {
			excludedTypes = new HashSet<String>(EXCLUDED_TYPES_SET);
			request = null;
			_objectProfileId = null;
			_objectProfile = null;
			metaDataService = null;
			rlsEnabledTypes = null;
			contentTypeIds = null;
			filterViewEnabledTypes = null;
			globalSearchEnabled = null;
			adminService = null;
			globalSearchStatus = null;
		}
		public void setMetaDataService(MetaDataService metaDataService) {
			this.metaDataService = metaDataService;
		}
		/**
		 * Taken from the request on first use unless setMetaDataService supplied one first.
		 */
		private MetaDataService getMetaDataService() throws Exception {
			if(metaDataService == null) {
				metaDataService = HttpContext.getMetadataService(request);
			}
			return metaDataService;
		}
		boolean isTypeExcluded(ContentTypeId contentTypeId) {
			// Matching uses the type name; for example, the type named "Report" is looked up as "Report".
			if(excludedTypes != null && excludedTypes.contains(MetadataCache.getContentType(contentTypeId).getName())) {
				return true;
			}
			else {
				return false;
			}
		}
		void setHttpServletRequest(HttpServletRequest request) {
			this.request = request;
		}
		/**
		 * Calls getObjectProfileId only for its side effect of loading the request's profile. If
		 * an id is already set, nothing is loaded, and the result is whatever setObjectProfileId
		 * cached.
		 */
		private ObjectProfile getObjectProfile() throws Exception {
			if(_objectProfile == null) {
				getObjectProfileId();
			}
			return _objectProfile;
		}
		/**
		 * The id comes from, in order: the cached id, the cached profile's id, then the request's
		 * profile. When the request has no profile, this throws.
		 */
		private ObjectProfileId getObjectProfileId() throws Exception {
			if(_objectProfileId == null) {
				if(_objectProfile != null) {
					_objectProfileId = _objectProfile.getObjectProfileId();
				}
				else {
					final ObjectProfile profile = AdminClient.getObjectProfile(request);
					if(profile != null) {
						_objectProfile = profile;
						_objectProfileId = profile.getObjectProfileId();
					}
					else {
						throw new Exception("Cannot determine object profile from the current request");
					}
				}
			}
			return _objectProfileId;
		}
		/**
		 * The profile is reloaded only when the id changes. Cached type ids and filter-view data
		 * are not cleared, so this must be called before those getters.
		 */
		public void setObjectProfileId(ObjectProfileId objectProfileId) {
			if(_objectProfileId == null || !_objectProfileId.equals(objectProfileId)) {
				_objectProfileId = objectProfileId;
				_objectProfile = ObjectProfileCache.getProfile(objectProfileId);
			}
		}
		public void setContentTypeIds(List<ContentTypeId> types) {
			contentTypeIds = types;
		}
		/**
		 * Loaded from the profile once; a list supplied through setContentTypeIds takes its place.
		 */
		public List<ContentTypeId> getContentTypeIds() throws Exception {
			if(contentTypeIds == null) {
		        contentTypeIds = ObjectProfileUtil.getContentTypeIds(getObjectProfileId());
			}
			return contentTypeIds;
		}
		private AdminService getAdminService() throws Exception {
			if(adminService == null) {
				adminService = HttpContext.getAdminService(request);
			}
			return adminService;
		}
		private GlobalSearchStatus getGlobalSearchStatus() throws Exception {
			if(globalSearchStatus == null) {
				globalSearchStatus = getAdminService().getGlobalSearchStatus();
			}
			return globalSearchStatus;
		}
		/**
		 * Search counts as enabled only when the status is both enabled and ready for use. The
		 * result is computed once per instance.
		 */
		private boolean isGlobalSearchEnabled() throws Exception {
			if(globalSearchEnabled == null) {
				// Called for its side effect of filling globalSearchStatus, which the next line
				// reads directly.
				getGlobalSearchStatus();
				globalSearchEnabled = globalSearchStatus.getIsEnabled() && globalSearchStatus.getIsReadyForUse();
			}
			return globalSearchEnabled;
		}
		/**
		 * False whenever global search is unusable, whatever the type's own full-text flag; errors
		 * also give false.
		 */
		boolean isTypeGlobalSearchActive(ContentTypeId contentTypeId) {
			try {
				if(isGlobalSearchEnabled()) {
					final ContentType contentType = MetadataCache.getContentType(contentTypeId);
					return contentType.getIsFtsActive();
				}
				else {
					return false;
				}
			}
			catch(Exception ex) {
				logger.error("Error determining if the content type is global search enabled", ex);
				return false;
			}
		}
		/**
		 * Maps each type with an enabled RLS rule set to whether one of its enabled rules passes
		 * the operator and access checks below. Types whose rule set is disabled get no entry. The
		 * map is built once per instance.
		 */
		Map<ContentTypeId, Boolean> getAllRLSExtendedReadRules() throws Exception {
			if(rlsEnabledTypes == null) {
				rlsEnabledTypes = new HashMap<ContentTypeId, Boolean>();
				List<RLSContentTypeRules> rlsRulesList = getAdminService().getAllRLSRules();
				RLSContentTypeRules rlsContentTypeRules = null;
				for(Iterator<RLSContentTypeRules> iRlsRulesList = rlsRulesList.iterator(); iRlsRulesList.hasNext();) {
					rlsContentTypeRules = iRlsRulesList.next();
					if(rlsContentTypeRules.getEnabled()) {
						// Starts as false, so a rule set with no qualifying rule still has an
						// entry whose value is false.
						rlsEnabledTypes.put(rlsContentTypeRules.getContentTypeId(), Boolean.valueOf(false));
						List<RLSRule> rlsRules = rlsContentTypeRules.getRules();
						for(Iterator<RLSRule> iter = rlsRules.iterator(); iter.hasNext();)  {
							RLSRule rlsRule = iter.next();
							if(rlsRule.getEnabled()) {
								if(rlsRule.getRbsLogicalOperator().intValue() == 2 && rlsRule.isAccessOn(1)) {
									rlsEnabledTypes.put(rlsContentTypeRules.getContentTypeId(), Boolean.valueOf(true));
									// One qualifying rule is enough, so the remaining rules of
									// this type are skipped.
									break;
								}
							}
						}
					}
				}
			}
			return rlsEnabledTypes;
		}
		/**
		 * Keeps profile types whose views enable the filter list. The type is fetched again from
		 * the admin service rather than read from the cached profile. Types missing from the
		 * profile are skipped. The result is cached.
		 */
		List<ContentTypeId> getFilterViewEnabledTypes() throws Exception {
			if(filterViewEnabledTypes == null) {
				filterViewEnabledTypes = new ArrayList<ContentTypeId>();
				List<ContentTypeId> contentTypeIds= getContentTypeIds();
				for(ContentTypeId contentTypeId: contentTypeIds) {
					ProfileObjectType profileObjectType = getObjectProfile().getObjectType(contentTypeId);
					if (null != profileObjectType) {
						ProfileObjectType freshProfileObjectType = getAdminService().getObjectProfileObjectType(getObjectProfileId(), profileObjectType.getObjectTypeId());
						final List<IProfileView> views = freshProfileObjectType.getViews();
						if(SOXUtil.isFilterViewEnabled(views)) {
							filterViewEnabledTypes.add(contentTypeId);
						}
					}
				}
			}
			return filterViewEnabledTypes;
		}
		boolean isTypeFilterViewEnabled(ContentTypeId contentTypeId) {
			try {
				// Both membership and metadata access are required; errors give false.
				return (getFilterViewEnabledTypes().contains(contentTypeId) && hasAccessToContentType(contentTypeId));
			}
			catch(Exception ex) {
				logger.error("Error determining if the content type is filter list view enabled", ex);
				return false;
			}
		}
		/**
		 * Errors are logged and count as no access.
		 */
		boolean hasAccessToContentType(ContentTypeId contentTypeId) {
			try {
				return getMetaDataService().hasAccessToContentType(contentTypeId);
			}
			catch(Exception ex) {
				logger.error(new StringBuilder("Error checking security access to content type ").append(contentTypeId.toString()).toString(), ex);
				return false;
			}
		}
		/**
		 * Reads only the cache filled by getAllRLSExtendedReadRules. A missing map or missing
		 * entry gives false.
		 */
		private boolean typeHasRLSSecurityReadCapability(ContentTypeId contentTypeId) {
			if(rlsEnabledTypes != null) {
				if(rlsEnabledTypes.containsKey(contentTypeId)) {
					return rlsEnabledTypes.get(contentTypeId);
				}
				else {
					return false;
				}
			}
			return false;
		}
		/**
		 * Returns an empty string instead of throwing, so a bean still gets built when the label
		 * lookup fails.
		 */
		String getObjectTypeLabel(ContentType contentType) {
			try {
				return I18NClient.getObjectTypeLabel(contentType, false, request);
			}
			catch(Exception ex) {
				logger.error("Error getting object type label", ex);
				return "";
			}
		}
		List<OptionBean> getTypeCreationViewsAsOptionsList(ContentTypeId contentTypeId) {
			return getTypeCreationViewsAsOptionsList(MetadataCache.getContentType(contentTypeId));
		}
		/**
		 * Returns an empty list on error, so callers always get a non-null list.
		 */
		List<OptionBean> getTypeCreationViewsAsOptionsList(ContentType contentType) {
			try {
		        return ViewUtil.getCreationViewsAsOptionsList(request, contentType);
			}
			catch(Exception ex) {
				logger.error("Error getting creation views for content type", ex);
		        return new ArrayList<OptionBean>(0);
			}
		}
	}
	
	private static final Logger logger = Logger.getLogger(TypesController.class);
	
	/*
	 * Types that are never listed by these services.
	 */
	private static final Set<String> EXCLUDED_TYPES_SET = new HashSet<String>(Arrays.asList(new String[] { 
			"ExporterXML",  
			"MigrationJAR", 
			"ModelConnectionConfig", 
			"Report", 
			"SOXProject", 
	        "SysXMLDocument",       			
	        "VizConfig"
	}));
	
	/**
	 * Lists the profile types the user can create from the global add-new launch point as full
	 * beans, creation views included. No profile id is set, so the request's profile is used.
	 */
	@RequestMapping(value = "addnew", method = RequestMethod.GET, headers="Accept=application/json")
    public @ResponseBody List<ContentTypeBean> getContentTypesForAddNew(HttpServletRequest request) throws Exception 
    {
		final ContentTypesFilteringData filteringData = createContentTypesFilteringData();
		filteringData.setHttpServletRequest(request);
		// The base walker builds full beans. The filter's constructor loads the add-new data
		// before traversal starts.
		final ContentTypesWalker walker = new ContentTypesWalker(filteringData);
		walker.addContentTypeFilter(new CanAddNewFilter(
				filteringData,
				request,
				"/OpenPages/Applications/GRCM/Add New Wizard/Disable Add New Global Launch Point"
			)
		);
		final List<ContentTypeBean> typeList = new ArrayList<ContentTypeBean>();
		walker.traverse(new ContentTypeVisitor() {
			@Override
			public void visit(ContentTypeBean contentTypeBean) {
				typeList.add(contentTypeBean);
			}
		});
        return typeList;
    }
    
		
	/*
	 * Types that can be added under the given resource: the child types of
	 * the resource's type that the user can create there, plus the resource's
	 * own type if the user can create it as a sibling.
	 */
    @RequestMapping(value = "addnew/byResource/{resourceId}", method = RequestMethod.GET, headers="Accept=application/json")
    public @ResponseBody List<ContentTypeBean> getContentTypesByResource(HttpServletRequest request, @PathVariable Long resourceId) throws Exception 
    {
        List<ContentTypeBean> typeList = new ArrayList<ContentTypeBean>();
        
        // Get the report data period.
        final LabelId labelId = ResourceClient.getReportingPeriodSelection(request);
        // With no reporting period selected (null label), current data is used; only a finalized
        // period blocks add-new.
        if( labelId != null )
        {
            if( CommonUtil.isFinalized(ResourceClient.getLabel(labelId, request)) )
            {
                // An empty list means nothing can be added under a finalized reporting period.
                return typeList;
            }
        }

        // Under finalized reporting period context, add new object is not allowed at all.
        //
        // Child types of the resource's type configured in the object profile.
        final ResourceId resourceIdObj = new ResourceId(resourceId);        
        // The resource is read in the selected period, or in current data when labelId is null.
        final Resource resource = ResourceClient.getResource(resourceIdObj, labelId, request);
		final ObjectProfile objectProfile = AdminClient.getObjectProfile(request);
        List<ContentTypeId> contentTypeIds =  
        	getChildAssociations(resource.getContentTypeId(), objectProfile, request);

		// Keeps only the child types the user can create with this resource as the parent.
		contentTypeIds = SecurityUtil.getObjectTypesCanCreateForAddNew(request, contentTypeIds, resourceIdObj);
		
		// Add the 'self' type as a candidate, if the user can create in the given context
		filterCanCreateSiblingObjectType(request, resource, contentTypeIds);
		
		// Set registry excluded types
		Set<String> excludedTypesSet = this.createExcludedTypesSet(true, request);
		
		// Each candidate becomes a full bean unless its name is built-in or disabled in the
		// registry.
		for(ContentTypeId contentTypeId: contentTypeIds )
        {
            final ContentType contentType = MetadataCache.getContentType(contentTypeId);
            addObjectTypeToList(contentType, typeList, request, excludedTypesSet);
        }
        
        return typeList;

    }
    
    /**
     * The parent type may be given by name or by id. The result is its child types plus the type
     * itself, limited to those the user can create with no context resource, minus excluded names.
     */
    @RequestMapping(value = "addnew/byParentType", method = RequestMethod.GET, headers="Accept=application/json")
    public @ResponseBody List<ContentTypeBean> getContentTypesByParentType(HttpServletRequest request, 
            @RequestParam(required=false) String parentTypeId, @RequestParam(required=false) String parentTypeName) throws Exception 
    {
        List<ContentTypeBean> typeList = new ArrayList<ContentTypeBean>();
        
        // Set registry excluded types
        Set<String> excludedTypesSet = this.createExcludedTypesSet(true, request);
        
        // Child types of the parent type, plus the parent type itself
        final ObjectProfile objectProfile = AdminClient.getObjectProfile(request);
        final ContentTypeId typeId = ViewUtil.getContentTypeId(parentTypeName, parentTypeId);
        List<ContentTypeId> contentTypeIds =  
        	getChildAssociations(typeId, objectProfile, request);
        // Avoids a duplicate when a type is configured as its own child. The list is a fresh
        // ArrayList from getAssociations, so it can be changed here.
        if (!contentTypeIds.contains(typeId)) {
        	contentTypeIds.add(typeId);
        }
		// The null context means creation is checked without a specific parent resource.
		contentTypeIds = SecurityUtil.getObjectTypesCanCreateForAddNew(request, contentTypeIds, null);

		for(ContentTypeId contentTypeId: contentTypeIds )
        {
            final ContentType contentType = MetadataCache.getContentType(contentTypeId);
            addObjectTypeToList(contentType, typeList, request, excludedTypesSet);
        }
        
        return typeList;

    }
    
    /**
     * Lists, as identity beans, the profile types that pass the faceted-search test: global search
     * active, plus access or an RLS read rule.
     */
    @RequestMapping(value = "faceted", method = RequestMethod.GET, headers="Accept=application/json")
    public @ResponseBody List<ContentTypeBean> getFacetedContentTypeSearchResults(HttpServletRequest request) throws Exception 
    {
		final ContentTypesFilteringData filteringData = new ContentTypesFilteringData();
		filteringData.setHttpServletRequest(request);
		final ContentTypesWalker walker = new ContentTypesIdentityWalker(filteringData);
		walker.addContentTypeFilter(new FacetedSearchFilter(filteringData));
		final List<ContentTypeBean> typeList = new ArrayList<ContentTypeBean>();
		walker.traverse(new ContentTypeVisitor() {
			@Override
			public void visit(ContentTypeBean contentTypeBean) {
				typeList.add(contentTypeBean);
			}
		});
        return typeList;
    }
    
	/**
	 * Returns a new set on each call, starting from the built-in names. For add-new, it also holds
	 * the names from the comma-separated disabled-types setting. For example, "Issue,Risk" adds
	 * those two names. Names are matched to type names exactly.
	 */
	private Set<String> createExcludedTypesSet(boolean isAddNew, HttpServletRequest request) throws RegistryException, OpenpagesSessionException, OpenpagesServiceException {
		Set<String> excludedTypesSet = new HashSet<String>(EXCLUDED_TYPES_SET); 
		
    	// Set registry excluded types, only for add new.
    	if(isAddNew) {
    		// Add the registry exclusions
    		String disabledTypes = FrameworkConfiguration.getSettingByAbsolutePath("/OpenPages/Applications/GRCM/Add New Wizard/Object Types Disabled", "", request);
    		if( StringUtil.isGood( disabledTypes ) )
    		{
    			ArrayList<String> typeNames = StringUtil.split(disabledTypes, ",");

    			for(String typeName : typeNames)
                {
    				excludedTypesSet.add(typeName);
                }
    		}
    	}
		
		return excludedTypesSet;
	}

    private void addAllContentTypesToList(
            List<ContentTypeBean> typeList, 
            Set<String> excludedTypesSet, 
            HttpServletRequest request) throws Exception
    {
        // Covers every type in the metadata cache; each summary is cast to ContentType to reach
        // its full details.
        List<ContentTypeSummary> contentTypes = MetadataCache.getContentTypes();
        for( ContentTypeSummary contentType: contentTypes )
        {
            ContentType type = (ContentType) contentType;
            addObjectTypeToList(type, typeList, request, excludedTypesSet);
        }
    }
    
    /**
     * Add the 'self' type as a candidate, if the user can create in the given context
     * 
     * @param request
     * @param resource
     * @param contentTypeIds
     * @throws OpenpagesException 
     */
    private void filterCanCreateSiblingObjectType(final HttpServletRequest request, 
            final Resource resource, final List<ContentTypeId> contentTypeIds) 
    	throws OpenpagesException
    {
		// Works only when the resource's own type is not already a candidate. It then checks
		// whether that type can be created under the resource's primary parent, so the new object
		// would be a sibling of the resource. The caller's list is changed in place.
		final ContentTypeId rowResourceTypeId = resource.getContentTypeId();
		if (!contentTypeIds.contains(rowResourceTypeId))
        {
            List<ContentTypeId> selfContentTypeId = new ArrayList<ContentTypeId>(1);
            selfContentTypeId.add(rowResourceTypeId);
            
            ResourceId grandParentId = null;
            // A resource without a primary parent leaves grandParentId null, so the check runs
            // without a context resource.
            final Resource primaryParent = ResourceClient.getPrimaryParent(resource.getResourceId(), request);
            if( primaryParent != null )
            {
                grandParentId = primaryParent.getResourceId();
            }
            // The type is added only if it survives the creation check.
            selfContentTypeId = SecurityUtil.getObjectTypesCanCreateForAddNew(request, selfContentTypeId, grandParentId);
            // Finally, verify a second time that the original type is a member of the available types.
            if (selfContentTypeId.contains(rowResourceTypeId)) {
            	contentTypeIds.add(rowResourceTypeId);
            }
        }
	}
	
    /**
     * Skips excluded names, otherwise builds a full bean and appends it. Exceptions from the label
     * or creation-view lookups propagate to the endpoint, unlike the ContentTypesFilteringData
     * helpers, which catch them.
     */
    private void addObjectTypeToList(ContentType contentType, List<ContentTypeBean> typeList, 
            HttpServletRequest request, Set<String> excludedTypesSet) throws Exception
    {
        // figure if we need to remove it
        if( excludedTypesSet.contains(contentType.getName()) )
        {
            return;
        }
        
        // process the type
        ContentTypeBean typeBean = new ContentTypeBean();
        typeBean.setName(contentType.getName());
        typeBean.setId(Long.toString(contentType.getContentTypeId().getId()));
        typeBean.setDescription(contentType.getDescription());
        typeBean.setJspPath(contentType.getJspPath());
        typeBean.setFolderPath(contentType.getRootFolderPath());                
        typeBean.setLabel(I18NClient.getObjectTypeLabel(contentType, false, request));
        List<OptionBean> creationViews = ViewUtil.getCreationViewsAsOptionsList(request, contentType);
        typeBean.setCreationViews(creationViews);
        typeList.add(typeBean);
    }
    
    /**
     * Get all object types that are configured as association round to the object type 
     * with the given association type.
     * 
     * @param objectTypeId		Anchor content type.
     * @param objectProfile		Profile to check associations.
     * @param associationType	Association type: 1: Children, 2: Parent.
     * @param request
     * @return List<ContentTypeId>
     * @throws Exception
     */
    public static List<ContentTypeId> getAssociations(final ContentTypeId objectTypeId, final ObjectProfile objectProfile,
    		int associationType, HttpServletRequest request) throws Exception {
    	// The result follows the profile's object-type order and keeps only types that are both
    	// enabled non-reference associations of the anchor and present in the profile.
    	final List<ContentTypeId> associations = new ArrayList<ContentTypeId>();
    	final List<ContentTypeId> children = ObjectTypeUtil.getEnabledNonRefAssociatedObjectTypeIds(objectTypeId, 
        		associationType, HttpContext.getOpenpagesSession(request));
    	
    	final List<ProfileObjectType> objectTypes = objectProfile.getObjectTypes();
		for(ProfileObjectType objectType : objectTypes)
		{			
			if (children.contains(objectType.getContentTypeId())) {
				associations.add(objectType.getContentTypeId());
			}
		}
    	
    	return associations;
    }
    
    /**
     * Get all object types that are configured as child association round the object with
     * the given type.
     * 
     * @param objectTypeId
     * @param objectProfile
     * @param request
     * @return List<ContentTypeId>
     * @throws Exception
     */
    static public List<ContentTypeId> getChildAssociations(final ContentTypeId objectTypeId,
    		final ObjectProfile objectProfile, HttpServletRequest request) throws Exception {
    	return getAssociations(objectTypeId, objectProfile, 1, request);
    }
    
    /**
     * Get all object types that are configured as parent association round the object with
     * the given type.
     * 
     * @param objectTypeId
     * @param objectProfile
     * @param request
     * @return List<ContentTypeId>
     * @throws Exception
     */
    static public List<ContentTypeId> getParentAssociations(final ContentTypeId objectTypeId,
    		final ObjectProfile objectProfile, HttpServletRequest request) throws Exception {
    	return getAssociations(objectTypeId, objectProfile, 2, request);
    }
    
}
