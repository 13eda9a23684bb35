package com.ibm.openpages.components.common.util;

import com.ibm.openpages.components.common.bean.FieldBean;
import com.ibm.openpages.components.common.bean.OptionBean;
import com.ibm.openpages.components.common.bean.SectionBean;
import com.openpages.apps.common.FrameworkConfiguration;
import com.openpages.apps.common.admin.AdminClient;
import com.openpages.apps.common.i18n.I18NClient;
import com.openpages.apps.common.objectprofile.ObjectProfileUtil;
import com.openpages.apps.common.state.PageParameterUtil;
import com.openpages.apps.common.state.PageParameters;
import com.openpages.apps.common.util.HttpContext;
import com.openpages.apps.service.util.ObjectProfileViewUtil;
import com.openpages.sdk.OpenpagesServiceException;
import com.openpages.sdk.OpenpagesSessionException;
import com.openpages.sdk.admin.AdminService;
import com.openpages.sdk.admin.ProfileNotFoundException;
import com.openpages.sdk.admin.objectprofile.FieldView;
import com.openpages.sdk.admin.objectprofile.IProfileView;
import com.openpages.sdk.admin.objectprofile.ObjectProfile;
import com.openpages.sdk.admin.objectprofile.ObjectProfileCache;
import com.openpages.sdk.admin.objectprofile.ObjectProfileId;
import com.openpages.sdk.admin.objectprofile.ProfileFieldOrder;
import com.openpages.sdk.admin.objectprofile.ProfileObjectType;
import com.openpages.sdk.admin.objectprofile.ProfileObjectTypeId;
import com.openpages.sdk.admin.objectprofile.ProfileSectionId;
import com.openpages.sdk.admin.objectprofile.ProfileViewId;
import com.openpages.sdk.admin.objectprofile.PropertyTypeField;
import com.openpages.sdk.admin.registry.Registry;
import com.openpages.sdk.cache.CacheException;
import com.openpages.sdk.common.AbstractObject;
import com.openpages.sdk.common.ObjectNotFoundException;
import com.openpages.sdk.i18n.I18NObjectProfileViewString;
import com.openpages.sdk.i18n.I18NSectionString;
import com.openpages.sdk.i18n.LocaleId;
import com.openpages.sdk.i18n.LocaleNotFoundException;
import com.openpages.sdk.metadata.BundleTypeNotFoundException;
import com.openpages.sdk.metadata.ContentType;
import com.openpages.sdk.metadata.ContentTypeId;
import com.openpages.sdk.metadata.MetaDataService;
import com.openpages.sdk.metadata.MetadataCache;
import com.openpages.sdk.metadata.PropertyType;
import com.openpages.sdk.metadata.PropertyTypeId;
import com.openpages.sdk.metadata.PropertyTypeNotFoundException;
import com.openpages.sdk.security.ActorId;
import com.openpages.sdk.security.ActorNotFoundException;
import com.openpages.sdk.security.SecurityService;
import com.openpages.sdk.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class ViewUtil {
	/******************************************
	 * getPropertyTypesByView
	 *****************************************/
    
	/**
	 * Returns a list of FieldBeans from a given a View.
	 * @param profileViewId
	 * @param contentTypeId
	 * @param request
	 * @return list of FieldBeans from a given ProfileViewId.
	 * @throws Exception
	 */
    public static List<FieldBean> getPropertyTypesByView(ObjectProfileId objectProfileId, ContentTypeId contentTypeId, 
    													ProfileViewId profileViewId, 
    													boolean combineReportFrags, 
    													HttpServletRequest request) 
    	throws Exception {
    	
    	List<FieldBean> propertyList = new ArrayList<FieldBean>();
    	ObjectProfile objectProfile = ObjectProfileCache.getProfile(objectProfileId);
    	ProfileObjectType profileObjectType = objectProfile.getObjectType(contentTypeId);
    	IProfileView profileView = profileObjectType.getView(profileViewId);
    	// Only a FieldView has field ordering, so any other view type yields an empty list.
    	if(profileView instanceof FieldView){
    		propertyList = getPropertyTypesByProfile(objectProfileId, contentTypeId, profileView, combineReportFrags, request);
    	}
    	return propertyList;
    }
    
    
    /**
	 * Returns an ordered list of section beans
	 * that contain an ordered list of field id's.
	 * @param cTypeId
	 * @param view
	 * @param request
	 * @return - list of SectionBeans
	 * @throws Exception 
	 */
    public static List<SectionBean> getOrderedSectionsByView(ContentTypeId cTypeId, FieldView view, HttpServletRequest request) throws Exception {
    	
    	List<SectionBean> sections = new ArrayList<SectionBean>();
    	ProfileSectionId currentSectionId = null;
    	SectionBean section = null;
    	List<ProfileFieldOrder> sortedFields = view.getFields();
    	// Order the sections appropriately.,
    	LocaleId localeId = I18NClient.getCurrentUserLocale(request).getLocaleId();
    	for (ProfileFieldOrder profileFieldOrder : sortedFields) {
			ProfileSectionId profileSectionId = profileFieldOrder.getProfileSectionId();
			// Fields with no section id, and deprecated fields, are left out of every section.
			if (null!=profileSectionId && !(isDeprecatedField(profileFieldOrder.getPropertyTypeId(), request))) {
				// A new section starts whenever the section id changes from the previous kept
				// field. If an id reappears after a different one, it produces a second
				// SectionBean with the same name, so the result depends on the order returned by
				// getFields.
				if(currentSectionId==null || !(currentSectionId.equals(profileSectionId))) {
					currentSectionId = profileSectionId;
					section = new SectionBean();
					section.setCTypeId(cTypeId.toString());
					I18NSectionString i18nSectionString
						= (I18NSectionString)I18NClient.getObjectString(profileSectionId, localeId, request);
					section.setName(i18nSectionString.getName());
					sections.add(section);
				}
				section.addId(CommonUtil.buildFieldId(profileFieldOrder.getPropertyTypeId(), cTypeId));
			}
		}	
    	return sections;		
	}
    
    
    /**
     * getPropertyTypesByProfile - Get the PropertyTypeFields associated with a Profile.
     * @param profileId
     * @param contentTypeId
     * @param request
     * @return - A List of FieldBeans
     * @throws Exception 
     */
    public static List<FieldBean> getPropertyTypesByProfile(ObjectProfileId profileId,
    		ContentTypeId contentTypeId, 
    		IProfileView profileView,
    		boolean combineReportFrags, 
    		HttpServletRequest request) throws Exception {
    	List<FieldBean> propertyList = new ArrayList<FieldBean>();
    	AdminService adminService = HttpContext.getAdminService(request);        
    	ObjectProfile objectProfile = adminService.getObjectProfile(profileId);
    	ProfileObjectType profileObjectType = objectProfile.getObjectType(contentTypeId);
    	// get an optimized list of Fields in the Profile.  remove from this list as processed.
    	Map<PropertyTypeId, PropertyTypeField> fieldsInProfile = new LinkedHashMap<PropertyTypeId, PropertyTypeField>();
    	for (PropertyTypeField field : profileObjectType.getFields()) {
    		fieldsInProfile.put(field.getPropertyTypeId(), field);
    	}
    	
    	// get the fields as ordered in the view
    	if(profileView != null && profileView instanceof FieldView){
    		
    		FieldView fieldView = (FieldView)profileView;     	
    		String orderList = fieldView.getExtendedAttribute(IProfileView.AttributeType.SORT_ORDER);
    		Map<PropertyTypeId, String[]> sortMap = new HashMap<PropertyTypeId, String[]>();
    		if (orderList != null) {
    			int orderCount = 0;
    			// The sort order is a comma-separated list of "propertyTypeId:direction" entries.
    			// orderCount counts every entry, malformed ones included, so the stored sort
    			// position is the entry's 1-based place in the whole list. For
    			// "12:asc,bad,7:desc", id 12 gets {"1","asc"} and id 7 gets {"3","desc"}.
    			for (String order : orderList.split(",")) {
    				orderCount++;
    				String[] orderComponents = order.split(":");
    				if (orderComponents.length == 2) {
    					String[] sort = { Integer.toString(orderCount), orderComponents[1] };
        				// A non-numeric id throws NumberFormatException and aborts the whole call.
        				// If an id is listed twice, the later entry overwrites the earlier one.
        				sortMap.put(new PropertyTypeId(new Integer(orderComponents[0]).intValue()), sort);
    				}
    			}
			}
    		List<ProfileFieldOrder> viewFields = new ArrayList<ProfileFieldOrder>();
    		viewFields = fieldView.getFields();
    		// combine report fragments;
    		int reportFragmentCol = -1;  // index to fragment collection column in propertyList
    		
    		// If the profileView is a read only flv we need to ensure none of the flv fields are shown as editable
    		boolean viewIsReadOnly = isFlvReadOnly(profileView);
    		
    		for(ProfileFieldOrder profileFieldOrder : viewFields) {	

	    		// The field is removed before the deprecated check, so deprecated ids are consumed
	    		// too. If the view lists the same id twice, the second lookup returns null.
	    		PropertyTypeField field = fieldsInProfile.remove(profileFieldOrder.getPropertyTypeId());
	    		if(isDeprecatedField(profileFieldOrder.getPropertyTypeId(), request)) {
	    			// Do nothing. Remove the deprecated field from the current view
	    		} else {		    		
		    		FieldBean propertyBean = FieldBeanUtil.profileFieldToFieldBean(contentTypeId, field, profileFieldOrder, request);
		    		// If the flv is read only, set the field to readOnly
		    		if(viewIsReadOnly)
		    			propertyBean.setReadonly(true);
		    		String[] sort = sortMap.get(profileFieldOrder.getPropertyTypeId());
		    		// Fields that are not in the sort order keep the bean's own sort settings.
		    		if (sort != null) {
		    			propertyBean.setSortOrder(sort[0]);
		    			propertyBean.setSortDir(sort[1]);
		    		}
			    	
		    		// datatype 10 is a report fragment
		    		if (propertyBean.getDatatype()==10 && combineReportFrags) {	    			
		    			// reportFragmentCol must be carried between iterations. The first report
		    			// fragment becomes a column, and every later fragment is attached to that
		    			// column's bean. The index stays valid because propertyList is only ever
		    			// appended to.
		    			reportFragmentCol = addReportFragment(propertyList, propertyBean, reportFragmentCol, request); 
		    		} else {
		    			propertyList.add(propertyBean);
		    		}
	    		}
    		}
    	}
    	return propertyList;
	}
    
    
	/**
	 * isFlv
	 * Indicates whether a profileView is of the "Filtered List" type
	 * @param profileView
	 * @return boolean
	 */
	public static boolean isFlv(IProfileView profileView) {
		boolean flv = false;
		if(profileView.getViewTypeName().equals("Filtered List"))
			flv = true;
		return flv;
	}
	
	/**
	 * isFlvReadOnly
	 * A profileView is only readOnly if it is a flv and the
	 * "Filtered List/Editable" registry setting is false
	 * @param profileView
	 * @return boolean
	 */
	public static boolean isFlvReadOnly(IProfileView profileView) {
		boolean viewIsReadOnly = false;
		if(profileView.getViewTypeName().equals("Filtered List")) {
			// If the editable flv setting is false, don't allow editing in the flv view
			viewIsReadOnly = !Registry.getBooleanValue("/OpenPages/Applications/GRCM/Filtered List/Editable",false);
		}
		return viewIsReadOnly;	
	}
    
    
    /**
     * getContentTypeId
     * @param name
     * @param id
     * @returns - the contentTypeId for a given contentTypeId name or contetnTypeId id.
     */    
    public static ContentTypeId getContentTypeId(String name, String id) {
    	ContentTypeId contentTypeId = null;
		// A usable name takes precedence over id. A non-numeric id throws NumberFormatException.
		// When neither is usable the result is null.
		if (StringUtil.isGood(name)) {
			contentTypeId = MetadataCache.getContentType(name).getContentTypeId();
		} else if (StringUtil.isGood(id)) {
			contentTypeId = new ContentTypeId(Long.parseLong(id));
		}
		return contentTypeId;
	}    
        
    /**
     * getObjectProfileId
     * @param name
     * @param id
     * @param request
     * @return - the ObjectProfileId for a given objectProfileId name or objectProfileId id.
     * @throws Exception 
     */
    
    public static ObjectProfileId getObjectProfileId(String name, String id, HttpServletRequest request) throws Exception {
		ObjectProfileId objectProfileId = null;
		if (StringUtil.isGood(name)) {
			objectProfileId = ObjectProfileCache.getProfile(name).getObjectProfileId();
		} else if (StringUtil.isGood(id)) {
			objectProfileId = new ObjectProfileId(Long.parseLong(id));
		}
		// The fallback order is name, then id, then the request's object profile, then the default
		// profile.
		if (objectProfileId == null) {
			objectProfileId = AdminClient.getObjectProfile(request).getObjectProfileId();
		}
		if (objectProfileId == null) {
			objectProfileId = ObjectProfileCache.getDefaultProfile().getObjectProfileId();
		}
		return objectProfileId;
	} 
    
    /**
     * getChildView - Gets the first child view (of type Sub-Hierarchy View) of the
	 * parent profileView.
     * @param request
     * @param objectProfileId
     * @param viewId - id of the parent profileView.
     * @return - Profile View.
     * @throws Exception 
     */
    public static IProfileView getChildView(HttpServletRequest request, ObjectProfileId objectProfileId, ProfileViewId viewId) throws Exception {
		List<IProfileView> views = getChildViewsByType(request, objectProfileId, viewId, "Sub-Hierarchy View");
		// Returns null when viewId is null or no child view has the "Sub-Hierarchy View" type.
		// When several match, the first in child-id order wins.
		if (views != null && views.size() > 0) {
			return views.get(0);
		} 
		return null;
	}
    
    /**
	 * getChildViewsByType - Gets the list of child views (of type {viewType})
	 * that uses the profileViewId as the parent profile view.
	 * @param request
	 * @param viewId - the id of the parent profileView
	 * @param viewType
	 * @return List<IProfileView>
	 * @throws Exception 
	 */
	public static List<IProfileView> getChildViewsByType(HttpServletRequest request, ObjectProfileId objectProfileId, ProfileViewId viewId, String viewType) throws Exception {
	
    	// Returns null, not an empty list, when there is no parent view id.
    	if (viewId == null) {
    		return null;
    	}
		List<IProfileView> views = new ArrayList<IProfileView>();
    	AdminService adminService = HttpContext.getAdminService(request);        
    	IProfileView view = adminService.getObjectProfileView(objectProfileId, viewId);
		List<ProfileViewId> childViewIds = view.getChildViewIds();		
    	for (ProfileViewId vid : childViewIds) {
    		view = ObjectProfileViewUtil.getView(vid, objectProfileId, HttpContext.getOpenpagesSession(request));
    		// A null viewType keeps every child view.
    		if (viewType!= null && !viewType.equals(view.getViewTypeName())) {
    			continue;
    		}
    		views.add(view);
		}
    	return views;
	}
	
	public static String getFolderViewUrl(HttpServletRequest request) {
		StringBuffer buffer = new StringBuffer();
		
		buffer.append(request.getContextPath() + "/");
		buffer.append("object.folder.filter.view.do");
		
		// Copy URL Params
		
		// Get existing params from URL
		PageParameters parameters = PageParameterUtil.get(request);
		
		// Convert params to string (starting with " & ")
		String params = PageParameterUtil.generateRequestParameters(parameters);
    	
		buffer.append("?");
		
		// Remove the inital '&' character from the params string
		if(params.length() > 0){
			// The generated params string starts with '&', so the first character is dropped. For
			// example, "&a=1&b=2" becomes "?a=1&b=2". When params is empty the URL ends in a bare
			// "?".
			buffer.append(params.substring(1));
		}
		
		// Append efv parameter if isn't present
		if (isFolderViewEnabled(request) && !params.contains("efv")) {
			buffer.append("&efv=true");
		}

		return buffer.toString();
	}

	/**
	 * If the efv request parameter is not set, the folder view is not enabled
	 * @return boolean
	 */
	public static boolean isFolderViewEnabled(HttpServletRequest request) {
		// Folder view counts as enabled only when the current request carries an efv parameter
		// that converts to true.
		return StringUtil.stringToBoolean(request.getParameter("efv"));
	}
	
	/**
	 * isFolderViewDefaultView
	 * This method checks if Folder view is set as the default setting on profileView
	 * 
	 * @param profileObjectType
	 * @return boolean
	 * @throws Exception
	 */
	public static boolean isFolderViewDefaultView(ProfileObjectType profileObjectType, HttpServletRequest request) throws Exception {

		IProfileView view = getDefaultView(getNavigationalViews(profileObjectType, request));

		// The default navigational view is matched by its name, not its type name, and the
		// comparison ignores case.
		if(view != null && "Folder".equalsIgnoreCase(view.getName())) {
			return true;
		}
		
		return false;
	}
    
    /**
	 * getNavigationalViews.
	 * This method returns the navigational views on the input profileObjectType
     * @param profileObjectType
	 * @return a list of IProfileViews.
	 * @throws Exception 
	 */
	public static List<IProfileView> getNavigationalViews(ProfileObjectType profileObjectType, HttpServletRequest request) throws Exception
	{	
		List<IProfileView> views = ObjectProfileUtil.getViewsBasedOnCategory(profileObjectType, "navigational", request);
		List<IProfileView> filteredViews = new ArrayList<IProfileView>();
		
		for (IProfileView view : views) {
			// Disabled views and views of type "Overview" never count as navigational.
			if (!(view.getIsDisabled()) && !("Overview".equals(view.getViewTypeName())))
				filteredViews.add(view);
		}
		
		// Sorts by the views' natural ordering. The list is newly built, so the list from
		// getViewsBasedOnCategory is left unchanged.
		Collections.sort(filteredViews);
		
		return filteredViews; 
	}
    
    
    /**
     * getCreationViewsAsOptionsList - get creation Views in the form of a List<OptionBeans> for an objectProfileId and a contentTypeId.
     * @param request
     * @param contentType
     * @return list of OptionBeans
     * @throws Exception 
     */
	public static List<OptionBean> getCreationViewsAsOptionsList(HttpServletRequest request, ContentType contentType) throws Exception {
		
		ObjectProfile profile = AdminClient.getObjectProfile(request);
    	return getCreationViewsAsOptionsList(request, profile.getObjectProfileId(), contentType.getContentTypeId());
    }
    
    /**
     * getCreationViewsAsOptionsList - get creation Views as an object list and a contentTypeId.
     * @param request
     * @param profileId
     * @param contentTypeId
     * @return list of OptionBeans
     * @throws Exception 
     */
	public static List<OptionBean> getCreationViewsAsOptionsList(HttpServletRequest request, ObjectProfileId profileId, ContentTypeId contentTypeId) throws Exception {
		
		ProfileObjectType profileObjectType = ObjectProfileCache.getProfile(profileId).getObjectType(contentTypeId);
		List<IProfileView> views =  ObjectProfileUtil.getViewsBasedOnCategory(profileObjectType, "creation", request);
		List<OptionBean> options = new ArrayList<OptionBean>();
		
		// Disabled creation views are skipped. Each option's label is the localized view name, its
		// value is the internal view name, and it is selected when the view is the default.
		for (int i = 0; i < views.size(); i++) {

			IProfileView view = views.get(i);
			if (!(view.getIsDisabled())) {
				OptionBean option = new OptionBean();
				LocaleId localeId = I18NClient.getCurrentUserLocale(request).getLocaleId();
				I18NObjectProfileViewString viewString = (I18NObjectProfileViewString) I18NClient.getObjectString(view.getViewId(), localeId, request);
				option.setLabel(viewString.getName());
				option.setValue(view.getName());
				option.setSelected(view.getIsDefault());
				options.add(option);
			}
		}
		return options;
	}
	
    /**
	 * Returns the default view from the given list of iprofile views,
	 * or the first view if none is marked as default
	 * @param views - the given list of iprofile views.
	 * @return IProfileView
	 */
	public static IProfileView getDefaultView(List<IProfileView> views) {
	
		IProfileView defaultView = null;
		// The first view is kept as the fallback, and the first view flagged default replaces it.
		// A null or empty list returns null.
		if(views != null) {
			for (IProfileView view : views) {
				if (defaultView == null)
					defaultView = view;
				if (view.getIsDefault()) {
					defaultView = view;
					break;
				}
			}
		}
		return defaultView;
	}    
    
    /**
     * Adds the first report fragment as its own column and returns that column's index. Later
     * calls append the fragment to that column's additional fragments instead. The caller must
     * pass the returned value back on the next call.
     */
    private static int addReportFragment(List<FieldBean> propertyList, FieldBean propertyBean, int reportFragmentColumn, HttpServletRequest request)
    	throws LocaleNotFoundException, OpenpagesSessionException, OpenpagesServiceException {
		
		if (reportFragmentColumn<0) {
			propertyList.add(propertyBean);
			reportFragmentColumn = propertyList.size()-1;
		} else {
			List<FieldBean> reportFragments = propertyList.get(reportFragmentColumn).getAdditionalReportFragments();
			if(reportFragments==null){
				reportFragments = new ArrayList<FieldBean>();
			}
			reportFragments.add(propertyBean);
			propertyList.get(reportFragmentColumn).setAdditionalReportFragments(reportFragments);
		}
		return reportFragmentColumn;
	}
	
	/**
	 * displayLock -
	 * This method checks if lock should be shown for this page
	 * @param request
	 * @return boolean
	 * @throws Exception
	 */
	public static boolean displayLock(ContentTypeId objectTypeId, HttpServletRequest request) throws Exception{
		
		boolean canLock = false;
		SecurityService securityService = HttpContext.getSecurityService(request);
		
		// Check Permissions
		if (securityService.hasPermission("All/Files/Lock")) {
			
			// Check admin preferences
			String lockObjectTypes = FrameworkConfiguration.getSettingByAbsolutePath(
					"/OpenPages/Applications/GRCM/Locks/Display Lock Button", "", request);		
			
			// The setting is a comma-separated list of object type names. With an empty setting
			// the lock is never shown, even with the lock permission.
			if (StringUtil.isGood(lockObjectTypes)) {
				// Get the object type
				MetaDataService metadataService = HttpContext.getMetadataService(request);
				String objectTypeName = metadataService.getContentTypeNameForId(objectTypeId);
				
				// Check setting for this object type
				for(String type : lockObjectTypes.split(",")) {
					// Entries are trimmed and then compared case-sensitively with the type name.
					// For example, the setting " Risk, Control" enables the lock for "Control".
					if (objectTypeName.equals(type.trim())) {
						canLock = true;
						break;
					}
				}
			}
		}
		
		return canLock;
	}
	
	/**
	 * displayUnlock -
	 * This method checks if unlock should be shown for this page
	 * @param request
	 * @return boolean 
	 * @throws Exception
	 */
	public static boolean displayUnlock(HttpServletRequest request) throws Exception{

		boolean canUnlock = false;
		SecurityService securityService = HttpContext.getSecurityService(request);		
		canUnlock = securityService.hasPermission("All/Files/Unlock");
		return canUnlock;
	}
	

	/**
	 * getViewListLastModifed - Returns the latest last modified date
	 * @param contentTypeIdStr
	 * @param request
	 * @return last modified date
	 * @throws Exception 
	 */
	public static long getViewListLastModifed(String contentTypeIdStr, 
			HttpServletRequest request) throws Exception {	
		
		long lastModified = 0;
        long queryLastModifed = 0;
        ContentTypeId contentTypeId = new ContentTypeId(new Long(contentTypeIdStr));
        ObjectProfile objectProfile = AdminClient.getObjectProfile(request);
        ProfileObjectType profileObjectType = objectProfile.getObjectType(contentTypeId);
        List <IProfileView> views = ViewUtil.getNavigationalViews(profileObjectType, request);		

        if (views != null) {                
            for(IProfileView view: views) {
                
                // The cast assumes every navigational view is an AbstractObject. The result is the
                // newest modify time in milliseconds, or 0 when there are no views.
                queryLastModifed = ((AbstractObject)view).getModifyDate().getTime();
                lastModified = (queryLastModifed > lastModified) ? queryLastModifed : lastModified; 
            }
            return lastModified;
        } else {
            return lastModified;
        }
	}
	
	/**
	 * getViewLastModifed - Returns the latest last modified date
	 * @param contentTypeIdStr
	 * @param request
	 * @throws Exception 
	 */
	public static long getViewLastModifed(String contentTypeIdStr, 
			HttpServletRequest request) throws Exception {
		
		String viewId = request.getParameter("viewId");
		long viewLastModified = 0;
        
        ContentTypeId contentTypeId = new ContentTypeId(new Long(contentTypeIdStr));
        ObjectProfile objectProfile = AdminClient.getObjectProfile(request);
        ProfileObjectType profileObjectType = objectProfile.getObjectType(contentTypeId);
        // Without a viewId parameter, the default navigational view is used. A view that is not a
        // FieldView leaves the result at 0.
        if (null == viewId) {
        	
        	List <IProfileView> views = ViewUtil.getNavigationalViews(profileObjectType, request);		                      
        	IProfileView profileView = ViewUtil.getDefaultView(views);        
        	
        	if (profileView instanceof FieldView) {
        		
        		FieldView fieldView = (FieldView)profileView;               
        		viewLastModified = fieldView.getModifyDate().getTime();
        	}        	
        } else {

        	// A non-numeric viewId throws NumberFormatException.
        	IProfileView profileView = profileObjectType.getView(new ProfileViewId(new Long(viewId).longValue()));
        	
        	if (profileView instanceof FieldView) {                               
        		
                FieldView fieldView = (FieldView)profileView;            
                viewLastModified = fieldView.getModifyDate().getTime();
            } 
        }
        
        return viewLastModified;
	}
    
	
	/** 
	 * getViewByName - Returns a view of a given name from a list of views of a ProfileObjectType.
	 * @param viewName
	 * @param profileId
	 * @param contentTypeId
	 * @return - return a profileView when given a viewName and objectProfileObjectType
	 */
	public static IProfileView getViewByName(String viewName,ObjectProfileId profileId,ContentTypeId contentTypeId) {
	    ProfileObjectType profileObjectType = ObjectProfileCache.getProfile(profileId).getObjectType(contentTypeId);
	    return getViewByName(viewName,profileObjectType);
	}
	
	/** 
	 * getViewByName - Returns a view of a given name from a list of views of a ProfileObjectType.
	 * @param viewName
	 * @param profileObjectType
	 * @return - return a profileView when given a viewName and objectProfileObjectType
	 */
	public static IProfileView getViewByName(String viewName,ProfileObjectType profileObjectType) {
	    IProfileView retView = null;
	    List<IProfileView> allViews = profileObjectType.getViews();
	    for(IProfileView view : allViews){
	        // A view matches on either its name or its view type name. The first match in getViews
	        // order wins, and a null viewName throws NullPointerException.
	        if(viewName.equals(view.getName()) || viewName.equals(view.getViewTypeName())){
	            retView = view;
	            break;
	        }
	    }
        return retView;
	}
	
	/** 
	 * getView - Returns the enabled view of the given name
	 * @param profileViewName
	 * @param profileObjectType
	 * @param request
	 * @return - the enabled view of the given name
	 * @throws Exception
	 * @throws ObjectNotFoundException if no enabled view of that name exists
	 */
	public static IProfileView getView(String profileViewName, ProfileObjectType profileObjectType, HttpServletRequest request) throws Exception, ObjectNotFoundException {
	    IProfileView view = getViewByName(profileViewName, profileObjectType);
        // A disabled view is reported the same way as a missing one.
        if(view != null && !view.getIsDisabled()){
            return view;
        }
        throw new ObjectNotFoundException();
	}
	
	public static IProfileView getView(ProfileViewId viewId, ContentTypeId contentTypeId, HttpServletRequest request) throws OpenpagesSessionException,
			OpenpagesServiceException, ActorNotFoundException, ProfileNotFoundException {
		AdminService adminService = HttpContext.getAdminService(request);
		ActorId actorId = HttpContext.getUserContext(request).getUser().getActorId();
		// Uses the user's preferred profile, not the profile attached to the request.
		ObjectProfile objectProfile = adminService.getPreferredObjectProfile(actorId);
		ProfileObjectType profileObjectType = objectProfile.getObjectType(contentTypeId);
		return profileObjectType.getView(viewId);
	}
	
	public static IProfileView getDefaultViewForAddNew(ProfileObjectType profileObjectType, HttpServletRequest request) throws Exception {
		IProfileView fieldView = null;
		List<IProfileView> creationViews = ObjectProfileUtil.getViewsBasedOnCategory(profileObjectType,
				"creation", request);
		// Checks if creation view exists. 
		fieldView = getDefaultView(creationViews);
		// If creation view does not exist, then get detail view.
		if (fieldView == null || fieldView.getIsDisabled()) {
			fieldView = getDetailView(profileObjectType);
			// If detail view does not exist, then get the default view from the activity category.
			if (fieldView == null || fieldView.getIsDisabled()) {
				List<IProfileView> objectViews = ObjectProfileUtil.getViewsBasedOnCategory(profileObjectType, "activity", request);
				fieldView = getDefaultView(objectViews);
			}
		}
		return fieldView;
	}
	
	/** 
	 * Returns a view of detail name from the list of views of a ProfileObjectType.
	 * @param profileObjectType
	 */
	public static IProfileView getDetailView(ProfileObjectType profileObjectType)
	{	 
	    return getViewByName("Detail", profileObjectType);		       
	}
	
	 /**
     * isDeprecatedField - indicates whether the property type is a deprecated action item or task field.
     * @param propertyTypeId
     * @param request
     * @return boolean
     * @throws OpenpagesSessionException
     * @throws OpenpagesServiceException
     * @throws CacheException
     * @throws PropertyTypeNotFoundException
     * @throws BundleTypeNotFoundException
     */
	protected static boolean isDeprecatedField(PropertyTypeId propertyTypeId, HttpServletRequest request) 
		throws OpenpagesSessionException, OpenpagesServiceException, CacheException, PropertyTypeNotFoundException, BundleTypeNotFoundException{
		
		MetaDataService metaDataService = HttpContext.getMetadataService(request);
		PropertyType propertyType = metaDataService.getPropertyType(propertyTypeId);
		String bundleName = metaDataService.getBundleType(propertyType.getBundleTypeId()).getName();
		// A field counts as deprecated only when it belongs to one of these four bundles and is
		// named "Predecessor" or "Percent Complete".
		if("OpenPagesStandardIssueActionItem".equals(bundleName) || 
				"OpenPagesStandardProjectActionItem".equals(bundleName) || 
				"ProjectActionItem".equals(bundleName) || 
				"SOXTask".equals(bundleName)){
			String propertyName = propertyType.getName();
			if("Predecessor".equals(propertyName) || "Percent Complete".equals(propertyName)){
				return true;
			}
		}
		return false;
	}    
	/**
	 * Returns the ContentType from the profileView.
	 * @param profileView
	 * @throws ProfileNotFoundException
	 * @throws OpenpagesServiceException
	 * @throws OpenpagesSessionException
	 */
	public static ContentType getContentTypeFromProfileView(ObjectProfileId profileId,IProfileView profileView,HttpServletRequest request) throws OpenpagesSessionException, OpenpagesServiceException, ProfileNotFoundException {
	    ProfileObjectTypeId objectTypeId = profileView.getObjectTypeId(); 
	    AdminService adminService = HttpContext.getAdminService(request);        
    	// The content type is resolved through the view's object type inside the given profile,
    	// not through the current request's profile.
    	ProfileObjectType profileObjectType = adminService.getObjectProfileObjectType(profileId, objectTypeId);
    	return MetadataCache.getContentType(profileObjectType.getContentTypeId());
	}
}
