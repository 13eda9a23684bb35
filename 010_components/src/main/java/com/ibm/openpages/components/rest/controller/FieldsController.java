/*
 * Builds lists of field descriptions for a content type and returns them as JSON. The fields
 * endpoint chooses its source in a fixed order: first a view given by name or id, then an object
 * profile, and otherwise the content type's raw metadata with system fields first. It also stores
 * the resolved profile in the session and appends a hidden "parent" field. The profileFields
 * endpoint lists a named profile's fields and attaches each field's dependency definition when one
 * exists.
 */
package com.ibm.openpages.components.rest.controller;

import com.ibm.openpages.components.common.bean.FieldBean;
import com.ibm.openpages.components.common.util.FieldBeanUtil;
import com.ibm.openpages.components.common.util.ViewUtil;
import com.ibm.openpages.components.rest.RestConstants;
import com.openpages.apps.common.fielddependency.FieldDependenciesBean;
import com.openpages.apps.common.fielddependency.FieldDependencyUtil;
import com.openpages.apps.common.util.HttpContext;
import com.openpages.sdk.admin.AdminService;
import com.openpages.sdk.admin.objectprofile.IProfileView;
import com.openpages.sdk.admin.objectprofile.ObjectProfile;
import com.openpages.sdk.admin.objectprofile.ObjectProfileCache;
import com.openpages.sdk.admin.objectprofile.ObjectProfileId;
import com.openpages.sdk.admin.objectprofile.ProfileObjectType;
import com.openpages.sdk.admin.objectprofile.ProfileViewId;
import com.openpages.sdk.admin.objectprofile.PropertyTypeField;
import com.openpages.sdk.metadata.BundleType;
import com.openpages.sdk.metadata.ContentType;
import com.openpages.sdk.metadata.ContentTypeId;
import com.openpages.sdk.metadata.MetadataCache;
import com.openpages.sdk.metadata.PropertyType;
import com.openpages.sdk.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Controller that gets the property types for a given ContentType. The profile fields request also includes the field dependency definitions.
 */
@Controller
public class FieldsController extends BaseRestController
{
    /**
     * Rest method to get fields as json
     */
	@RequestMapping(value = "fields", method = RequestMethod.GET, headers = "Accept=application/json")
	public @ResponseBody List<FieldBean> getFieldsAsJSON(HttpServletRequest req,	@RequestParam(value = "typeName", required = false) String typeName,
			@RequestParam(value = "type", required = false) String typeId,
			@RequestParam(value = "profile", required = false) String profileId,
			@RequestParam(value = "profileName", required = false) String profileName, @RequestParam(value = "viewName", required = false) String viewName, 
			@RequestParam(value = "view", required = false) String viewId,
			@RequestParam(value = "combineReportFrags", required = false, defaultValue = "false") boolean combineReportFrags) throws Exception
	{
		// clear grid view references
		HttpContext.clearAttributes(req.getSession(), RestConstants.SESSION_CACHE_KEY);
	
		// The content type and the profile can each be given by name or by id; the ViewUtil
		// helpers resolve whichever one is supplied.
		ContentTypeId contentTypeId = ViewUtil.getContentTypeId(typeName, typeId);
		ObjectProfileId objectProfileId = ViewUtil.getObjectProfileId(profileName, profileId, req);
		List<FieldBean> fieldList = new ArrayList<FieldBean>();

			// A view takes precedence over everything else. If either viewId or viewName is
			// present, the view's fields are used even when a profile is also given.
			if ( StringUtil.isGood(viewId) || StringUtil.isGood(viewName)){
					ProfileViewId profileViewId = getProfileViewId(objectProfileId, contentTypeId, viewName, viewId);
					fieldList = ViewUtil.getPropertyTypesByView(objectProfileId, contentTypeId, profileViewId, combineReportFrags, req);
			}else{
				if (objectProfileId != null) {
					fieldList = ViewUtil.getPropertyTypesByProfile(objectProfileId, contentTypeId, null, combineReportFrags, req);
				} else {
					// With no view or profile, the list is built straight from metadata. The order
					// is the system fields first, then each other bundle in the content type's own
					// order.
					ContentType contentType = MetadataCache.getContentType(contentTypeId);
					fieldList = getPropertyListByContentType(contentType, req);
				}
			}
			
				// The profile id is stored under the "profile" key only when one was resolved. The
				// session cache cleared above therefore gains a profile entry only when this
				// request named a profile.
				if (objectProfileId != null) {
					HttpContext.setAttribute(req.getSession(), RestConstants.SESSION_CACHE_KEY, "profile", objectProfileId);
				}
			// The hidden "parent" field is appended last in every branch, so the returned list
			// always has at least this one entry.
			fieldList.add(getDummyField("Parent", "parent"));
		
		return fieldList;
	}

	/**
	 * given a views name or id, return the view id
	 *
	 */
	private ProfileViewId getProfileViewId(ObjectProfileId objectProfileId, ContentTypeId contentTypeId, String name , String id){
		ProfileViewId profileViewId = null;
		
		// A name takes precedence over an id. The name is looked up in the profile's definition
		// for this content type, so this path relies on a resolved profile.
		if (StringUtil.isGood(name)) {
			ObjectProfile objectProfile = ObjectProfileCache.getProfile(objectProfileId);
			
			ProfileObjectType profileObjectType = objectProfile.getObjectType(contentTypeId);
			IProfileView fieldView = profileObjectType.getView(name);
			return fieldView.getViewId();
		}else {
			// The id path parses the string directly, so a non-numeric id such as "abc" throws
			// NumberFormatException out of the request.
			profileViewId = new ProfileViewId(Long.parseLong(id));
			return profileViewId;
		}
	}

	/**
	 * Retrieve the list of properties from the content type and bundle types.
	 */
	private List<FieldBean> getPropertyListByContentType(ContentType contentType, HttpServletRequest req) throws Exception
	{
		List<FieldBean> propertyList = new ArrayList<FieldBean>();

		// add system properties
		BundleType systemBundleType = MetadataCache.getBundleType("System Fields");
		addSystemFields(contentType, systemBundleType, propertyList, req);

		// add the content type fields
		List<BundleType> bundleTypes = contentType.getBundleTypes();
		for (BundleType bundleType : bundleTypes) {
			// The bundle name is matched case-insensitively, so a bundle named "system fields" is
			// skipped as well. This keeps the system fields from appearing twice.
			if (bundleType.getName().equalsIgnoreCase("System Fields")) {
				// the system fields are already added
				continue;
			}
			addBundleProperties(contentType, bundleType, propertyList, req);
		}

		return propertyList;
	}

	private void addSystemFields(ContentType contentType, BundleType bundleType, List<FieldBean> fieldList, HttpServletRequest req) throws Exception
	{
		// Only these three system fields are added, in this order; no other system properties are
		// listed.
		String[] systemFieldNames = { "Name", "Description", "Location" };
		for (String systemFieldName : systemFieldNames) {
			// Property types are looked up by a qualified name made of the bundle name and the
			// field name, for example "System Fields.Name".
			PropertyType propertyType = MetadataCache.getPropertyType(new StringBuilder("System Fields").append(".")
					.append(systemFieldName).toString());

			FieldBean fieldBean = FieldBeanUtil.propertyToFieldBean(contentType.getContentTypeId(), bundleType, propertyType, req);
			fieldList.add(fieldBean);
		}
	}

	/**
	 * Adds all BundleType properties to the list.
	 */
	private void addBundleProperties(ContentType contentType, BundleType bundleType, List<FieldBean> fieldList, HttpServletRequest req) throws Exception
	{
		List<PropertyType> propertyTypes = bundleType.getPropertyTypes();

		// Every property type in the bundle becomes a field, in the bundle's own order.
		for (PropertyType propertyType : propertyTypes) {
			FieldBean field = FieldBeanUtil.propertyToFieldBean(contentType.getContentTypeId(), bundleType, propertyType, req);
			fieldList.add(field);
		}
	}
	
	private FieldBean getDummyField(String fieldLabel, String fieldId) {
		// Builds a text box that is hidden, editable and optional, with the same string used for
		// both its id and its name.
		FieldBean propertyBean = new FieldBean();
		propertyBean.setLabel(fieldLabel);
		propertyBean.setName(fieldId);
		propertyBean.setId(fieldId);
		propertyBean.setDatatype(3);
		propertyBean.setDisplayType("Text Box");
		propertyBean.setVisible(false);
		propertyBean.setReadonly(false);
		propertyBean.setRequired(false);
		
		return propertyBean;
	}

	 /**
     * Returns the profile fields, each with its field dependency definition if there is one
     */
	@RequestMapping (value="profileFields", method=RequestMethod.GET, headers="Accept=application/json")
	public @ResponseBody List<FieldBean> getProfileFields(HttpServletRequest req, @RequestParam(value="typeName", required=false) String typeName, @RequestParam(value="profileName", required=false) String profileName) throws Exception
	{
		AdminService adminService = HttpContext.getAdminService(req);
		
	    // The profile is looked up by name only; unlike the fields endpoint, this one offers no id
	    // or view option.
	    ObjectProfile objectProfile = adminService.getObjectProfile(profileName);
	    
	    ContentTypeId contentTypeId = ViewUtil.getContentTypeId(typeName, null);
	    ProfileObjectType profileObjectType = objectProfile.getObjectType(contentTypeId);
	    
	    List<FieldBean> list = new ArrayList<> ();
	    for (PropertyTypeField field : profileObjectType.getFields())
	    {
	    	FieldBean bean = FieldBeanUtil.profileFieldToFieldBeanPojo(contentTypeId, field, req, false);
	    	// Dependencies are looked up separately for each field, keyed by the content type and
	    	// the field's property type id.
	    	FieldDependenciesBean fdBean = FieldDependencyUtil.getFieldDependenciesBean(contentTypeId, field.getPropertyTypeId(), true, req);
	    	// Fields without a dependency definition are still returned, just with nothing
	    	// attached.
	    	if (fdBean != null) {
	    		bean.setDependencyDefinition(fdBean);
	    	}
	    	
	    	list.add(bean);
	    }
        return list;
    }
}
