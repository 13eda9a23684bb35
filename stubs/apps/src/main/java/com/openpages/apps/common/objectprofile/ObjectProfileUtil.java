// Stand-in for the platform web layer's profile helpers: profiles, their object types, views by category, the fields of a view (with the fields controlling them) and the user's profiles as JSON.
package com.openpages.apps.common.objectprofile;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.openpages.apps.common.admin.AdminClient;
import com.openpages.apps.common.i18n.I18NClient;
import com.openpages.apps.common.util.HttpContext;
import com.openpages.sdk.admin.AdminService;
import com.openpages.sdk.admin.DisplayType;
import com.openpages.sdk.admin.displaytype.DisplayTypeHelper;
import com.openpages.sdk.admin.displaytype.IDisplayType;
import com.openpages.sdk.admin.objectprofile.FieldView;
import com.openpages.sdk.admin.objectprofile.IProfileView;
import com.openpages.sdk.admin.objectprofile.ObjectProfile;
import com.openpages.sdk.admin.objectprofile.ObjectProfileCache;
import com.openpages.sdk.admin.objectprofile.ObjectProfileId;
import com.openpages.sdk.admin.objectprofile.ProfileFieldOrder;
import com.openpages.sdk.admin.objectprofile.ProfileObjectType;
import com.openpages.sdk.admin.objectprofile.ProfileViewId;
import com.openpages.sdk.admin.objectprofile.PropertyTypeField;
import com.openpages.sdk.metadata.ContentTypeId;
import com.openpages.sdk.metadata.MetadataCache;
import com.openpages.sdk.metadata.PropertyTypeId;
import com.openpages.sdk.metadata.dependency.Controller;
import com.openpages.sdk.metadata.dependency.Dependency;
import com.openpages.sdk.security.ActorId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.servlet.http.HttpServletRequest;
import org.apache.struts.util.LabelValueBean;

public class ObjectProfileUtil {

    /** The view types of each view category. */
    private static final Map<String, List<String>> CATEGORIES = new LinkedHashMap<String, List<String>>();

    static {
        CATEGORIES.put("navigational", Arrays.asList("Filtered List", "Folder", "Overview", "Hierarchy"));
        CATEGORIES.put("creation", Arrays.asList("Creation"));
        CATEGORIES.put("activity", Arrays.asList("Detail", "Activity"));
    }

    /** Column widths of the list columns by field data type (long text wider, flags narrower). */
    static final int DEFAULT_COLUMN_WIDTH = 150;
    static final int LONG_TEXT_COLUMN_WIDTH = 300;
    static final int FLAG_COLUMN_WIDTH = 80;

    /** The profiles that are not disabled. */
    public static List<ObjectProfile> getActiveObjectProfiles(HttpServletRequest request) {
        List<ObjectProfile> profiles = new ArrayList<ObjectProfile>();
        for (ObjectProfile profile : HttpContext.getAdminService(request).getObjectProfiles()) {
            if (!profile.getIsDisabled()) {
                profiles.add(profile);
            }
        }
        return profiles;
    }

    public static ContentTypeId getContentTypeId(String objectTypeName, HttpServletRequest request) {
        return HttpContext.getMetadataService(request).getContentTypeId(objectTypeName);
    }

    /** The object types of the user's profile, in its order. */
    public static List<ContentTypeId> getContentTypeIds(HttpServletRequest request) {
        return getContentTypeIds(AdminClient.getObjectProfile(request).getObjectProfileId());
    }

    public static List<ContentTypeId> getContentTypeIds(ObjectProfileId profileId) {
        List<ContentTypeId> ids = new ArrayList<ContentTypeId>();
        for (ProfileObjectType objectType : ObjectProfileCache.getProfile(profileId).getObjectTypes()) {
            ids.add(objectType.getContentTypeId());
        }
        return ids;
    }

    public static int getDefaultColumnWidth(PropertyTypeField field) {
        int dataType = MetadataCache.getPropertyType(field.getPropertyTypeId()).getDataType();
        return dataType == 11 ? LONG_TEXT_COLUMN_WIDTH : dataType == 6 ? FLAG_COLUMN_WIDTH : DEFAULT_COLUMN_WIDTH;
    }

    /** The catalogue name of the display type ("User Selector", "Text", ...). */
    public static String getDisplayTypeName(IDisplayType displayType, HttpServletRequest request) {
        DisplayType type = displayType == null ? null : DisplayTypeHelper.getDisplayType(displayType.getDisplayTypeId());
        return type == null ? null : type.getName();
    }

    /** A home page item: its text ("com.homepage.item.&lt;id&gt;") and its id. */
    public static LabelValueBean getHomePageItem(String itemId, HttpServletRequest request) {
        return new LabelValueBean(I18NClient.getApplicationText("com.homepage.item." + itemId, request), itemId);
    }

    /** The fields of a field view by field; null for a view that is not a field view. */
    public static Map<PropertyTypeId, ProfileFieldOrder> getProfileFieldOrders(HttpServletRequest request, ObjectProfileId profileId, ProfileViewId viewId) {
        IProfileView view = ObjectProfileCache.getView(profileId, viewId);
        if (!(view instanceof FieldView)) {
            return null;
        }
        Map<PropertyTypeId, ProfileFieldOrder> fields = new LinkedHashMap<PropertyTypeId, ProfileFieldOrder>();
        for (ProfileFieldOrder order : ((FieldView) view).getFields()) {
            fields.put(order.getPropertyTypeId(), order);
        }
        return fields;
    }

    /** The fields of a field view, and (hidden) the fields that control their dependencies. */
    public static Map<PropertyTypeId, ProfileFieldOrder> getViewAndControllerPropertyTypeIds(HttpServletRequest request, ObjectProfileId profileId, ProfileViewId viewId) {
        Map<PropertyTypeId, ProfileFieldOrder> fields = getProfileFieldOrders(request, profileId, viewId);
        if (fields == null) {
            return null;
        }
        IProfileView view = ObjectProfileCache.getView(profileId, viewId);
        ProfileObjectType objectType = null;
        for (ProfileObjectType candidate : ObjectProfileCache.getProfile(profileId).getObjectTypes()) {
            if (candidate.getObjectTypeId().equals(view.getObjectTypeId())) {
                objectType = candidate;
            }
        }
        Map<PropertyTypeId, ProfileFieldOrder> withControllers = new LinkedHashMap<PropertyTypeId, ProfileFieldOrder>(fields);
        for (PropertyTypeId fieldId : fields.keySet()) {
            for (Dependency dependency : HttpContext.getMetadataService(request).getDependencies(objectType.getContentTypeId(), fieldId)) {
                for (Controller controller : dependency.getControllers()) {
                    PropertyTypeId controllerId = controller.getPropertyTypeId();
                    PropertyTypeField profileField = (PropertyTypeField) objectType.getField(controllerId);
                    if (!withControllers.containsKey(controllerId) && profileField != null) {
                        withControllers.put(controllerId, new ProfileFieldOrder(profileField.getFieldId(), controllerId, null,
                                withControllers.size() + 1, true, false, false, null));
                    }
                }
            }
        }
        return withControllers;
    }

    /** The fields of the "Detail" view of the object type in the named profile. */
    public static Map<PropertyTypeId, ProfileFieldOrder> getDetailViewPropertyTypeIds(HttpServletRequest request, String profileName, ContentTypeId contentTypeId) {
        ObjectProfile profile = ObjectProfileCache.getProfile(profileName);
        IProfileView detail = profile.getObjectType(contentTypeId).getView("Detail");
        return detail == null ? new LinkedHashMap<PropertyTypeId, ProfileFieldOrder>()
                : getProfileFieldOrders(request, profile.getObjectProfileId(), detail.getViewId());
    }

    public static List<IProfileView> getViewsBasedOnCategory(ProfileObjectType objectType, String category, HttpServletRequest request) {
        return getViewsBasedOnCategory(objectType, category, false, request);
    }

    /** The views of the object type whose view type belongs to the category (navigational, creation, activity). */
    public static List<IProfileView> getViewsBasedOnCategory(ProfileObjectType objectType, String category, boolean includeDisabled, HttpServletRequest request) {
        List<String> viewTypes = CATEGORIES.get(category);
        List<IProfileView> views = new ArrayList<IProfileView>();
        for (IProfileView view : objectType.getViews()) {
            if (viewTypes != null && viewTypes.contains(view.getViewTypeName()) && (includeDisabled || !view.getIsDisabled())) {
                views.add(view);
            }
        }
        return views;
    }

    public static ObjectProfile getObjectProfile(HttpServletRequest request, ObjectProfileId profileId) {
        return HttpContext.getAdminService(request).getObjectProfile(profileId);
    }

    /** The user's enabled profiles as JSON: id, name and whether it is the one the user works in. */
    public static String getProfileInfoJson(HttpServletRequest request, ActorId actorId) throws Exception {
        AdminService adminService = HttpContext.getAdminService(request);
        ObjectProfile current = adminService.getPreferredObjectProfile(actorId);
        List<Map<String, Object>> profiles = new ArrayList<Map<String, Object>>();
        for (ObjectProfile profile : adminService.getObjectProfiles(actorId, true)) {
            Map<String, Object> entry = new LinkedHashMap<String, Object>();
            entry.put("id", profile.getObjectProfileId().toString());
            entry.put("name", profile.getName());
            entry.put("selected", Boolean.valueOf(profile.getObjectProfileId().equals(current.getObjectProfileId())));
            profiles.add(entry);
        }
        return new ObjectMapper().writeValueAsString(profiles);
    }
}
