// Stand-in for the platform's object profile cache: the profiles of the profiles seed, each with the object types
// of the metadata, their fields and a detail, a list and a creation view.
package com.openpages.sdk.admin.objectprofile;

import com.openpages.sdk.admin.DisplayType;
import com.openpages.sdk.admin.ProfileNotFoundException;
import com.openpages.sdk.admin.displaytype.DisplayTypeHelper;
import com.openpages.sdk.admin.displaytype.IDisplayType;
import com.openpages.sdk.cache.CacheException;
import com.openpages.sdk.cache.SeedReader;
import com.openpages.sdk.common.ObjectId;
import com.openpages.sdk.i18n.I18NObjectProfileViewString;
import com.openpages.sdk.i18n.I18NObjectStringCache;
import com.openpages.sdk.i18n.I18NSectionString;
import com.openpages.sdk.metadata.BundleType;
import com.openpages.sdk.metadata.ContentType;
import com.openpages.sdk.metadata.ContentTypeId;
import com.openpages.sdk.metadata.ContentTypeSummary;
import com.openpages.sdk.metadata.MetadataCache;
import com.openpages.sdk.metadata.PropertyType;
import com.openpages.sdk.metadata.PropertyTypeId;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class ObjectProfileCache {

    /**
     * Seed lines "profile NAME [| default] [| fallback] [| desc=..] [| types=A,B] [| subhierarchy=A>B>C,..]": without
     * types the profile holds every object type. Each object type gets its fields (the system fields first, but for
     * the hidden ones an object type doesn't expose) and three default views holding them all in one
     * section: "Detail", the navigational "Filtered List" and the creation view "Add New". Each chain of
     * subhierarchy gives B a "Sub-Hierarchy View" below A's "Filtered List", and C one below B's (the list's
     * expand mode lists a parent's children through it).
     */
    static final String SEED = "admin-profiles.txt";

    private static final String[] SYSTEM_GROUPS = { "System Fields" };

    private static final List<String> HIDDEN_SYSTEM_FIELDS = Arrays.asList("Business Entity Structure",
            "Primary Association Path", "Is System");

    private static List<ObjectProfile> profiles;
    private static Date lastModified = new Date();

    private ObjectProfileCache() {
    }

    static synchronized List<ObjectProfile> profiles() {
        if (profiles == null) {
            List<ObjectProfile> loaded = new ArrayList<ObjectProfile>();
            for (String line : SeedReader.lines(SEED)) {
                String[] parts = line.trim().split("\\|");
                for (int i = 0; i < parts.length; i++) {
                    parts[i] = parts[i].trim();
                }
                if (!parts[0].startsWith("profile ")) {
                    throw new CacheException("Unknown profile seed line: " + line, null);
                }
                List<String> flags = Arrays.asList(parts);
                ObjectProfile profile = new ObjectProfile(parts[0].substring(8).trim(), option(parts, "desc"),
                        flags.contains("default"), flags.contains("fallback"));
                String types = option(parts, "types");
                int order = 1;
                for (ContentTypeSummary summary : MetadataCache.getContentTypes()) {
                    if (types == null || Arrays.asList(types.split("\\s*,\\s*")).contains(summary.getName())) {
                        profile.getObjectTypes().add(objectType((ContentType) summary, order++));
                    }
                }
                String chains = option(parts, "subhierarchy");
                for (String chain : chains == null ? new String[0] : chains.split("\\s*,\\s*")) {
                    IProfileView parent = null;
                    for (String type : chain.split("\\s*>\\s*")) {
                        ProfileObjectType objectType = profile.getObjectType(MetadataCache.getContentType(type).getContentTypeId());
                        if (parent == null) {
                            parent = objectType.getView("Filtered List");
                            continue;
                        }
                        FieldView list = (FieldView) objectType.getView("Filtered List");
                        FieldView view = new FieldView(objectType.getObjectTypeId(), "Sub-Hierarchy View", null, 4,
                                "Sub-Hierarchy View", false);
                        view.getSections().addAll(list.getSections());
                        view.getFields().addAll(list.getFields());
                        view.setParentId(parent.getViewId());
                        objectType.getViews().add(view);
                        parent.getChildViewIds().add(view.getViewId());
                        parent = view;
                    }
                }
                loaded.add(profile);
            }
            profiles = loaded;
            publishLabels();
        }
        return profiles;
    }

    private static String option(String[] parts, String name) {
        for (int i = 1; i < parts.length; i++) {
            if (parts[i].startsWith(name + "=")) {
                return parts[i].substring(name.length() + 1).trim();
            }
        }
        return null;
    }

    private static ProfileObjectType objectType(ContentType type, int order) {
        ProfileObjectType objectType = new ProfileObjectType(type.getContentTypeId(), type.getName(), order);
        List<BundleType> groups = new ArrayList<BundleType>();
        for (String system : SYSTEM_GROUPS) {
            BundleType group = MetadataCache.getBundleType(system);
            if (group != null) {
                groups.add(group);
            }
        }
        groups.addAll(type.getBundleTypes());
        List<FieldView> views = Arrays.asList(
                new FieldView(objectType.getObjectTypeId(), "Detail", null, 1, "Detail", true),
                new FieldView(objectType.getObjectTypeId(), "Filtered List", null, 2, "Filtered List", true),
                new FieldView(objectType.getObjectTypeId(), "Add New", null, 3, "Creation", true));
        for (FieldView view : views) {
            view.getSections().add(new ProfileSection(new ProfileSectionId(ObjectId.next()), "General"));
        }
        for (BundleType group : groups) {
            for (PropertyType field : group.getPropertyTypes()) {
                if (group.getIsSuppliedByVendor() && HIDDEN_SYSTEM_FIELDS.contains(field.getName())) {
                    continue;
                }
                PropertyTypeField profileField = new PropertyTypeField(field.getPropertyTypeId(), group.getBundleTypeId(),
                        group.getName(), field.getName(), displayType(field), field.getIsComputed(), field.getIsRequired());
                objectType.getFields().add(profileField);
                for (FieldView view : views) {
                    ProfileSection section = view.getSections().get(0);
                    view.getFields().add(new ProfileFieldOrder(profileField.getFieldId(), field.getPropertyTypeId(),
                            section.getProfileSectionId(), view.getFields().size() + 1, field.getIsComputed(), true, false, null));
                    section.getPropertyTypeIds().add(field.getPropertyTypeId());
                }
            }
        }
        objectType.getViews().addAll(views);
        return objectType;
    }

    private static IDisplayType displayType(PropertyType field) {
        String name = field.getDisplayTypeName();
        if (name == null) {
            switch (field.getDataType()) {
            case 1:
                name = "Integer";
                break;
            case 2:
                name = "Decimal";
                break;
            case 4:
                name = "Date";
                break;
            case 5:
                name = "Currency";
                break;
            case 6:
                name = "Boolean";
                break;
            case 7:
                name = field.getIsMultiValued() ? "Multi Valued Enumerated String" : "Enumerated String";
                break;
            case 8:
                name = "Reference";
                break;
            case 10:
                name = "Link";
                break;
            case 11:
                name = "Text Area";
                break;
            default:
                name = "Text";
                break;
            }
        }
        DisplayType type = DisplayTypeHelper.getDisplayType(name);
        if (type == null) {
            throw new CacheException("Unknown display type " + name + " of field " + field.getName(), null);
        }
        return DisplayTypeHelper.create(type, Collections.<String, String>emptyMap());
    }

    private static void publishLabels() {
        I18NObjectStringCache strings = I18NObjectStringCache.getCache();
        for (ObjectProfile profile : profiles) {
            for (ProfileObjectType objectType : profile.getObjectTypes()) {
                for (IProfileView view : objectType.getViews()) {
                    strings.putObjectString(new I18NObjectProfileViewString(view.getViewId(), view.getName(), view.getDescription()));
                    if (view instanceof FieldView) {
                        for (ProfileSection section : ((FieldView) view).getSections()) {
                            strings.putObjectString(new I18NSectionString(section.getProfileSectionId(), section.getName()));
                        }
                    }
                }
            }
        }
    }

    static synchronized void touch() {
        lastModified = new Date();
    }

    public static synchronized Date getLastModified() {
        return lastModified;
    }

    public static List<ObjectProfile> getProfiles() {
        return new ArrayList<ObjectProfile>(profiles());
    }

    public static ObjectProfile getProfile(ObjectProfileId profileId) {
        for (ObjectProfile profile : profiles()) {
            if (profile.getObjectProfileId().equals(profileId)) {
                return profile;
            }
        }
        throw new ProfileNotFoundException(profileId);
    }

    public static ObjectProfile getProfile(String name) {
        for (ObjectProfile profile : profiles()) {
            if (profile.getName().equals(name)) {
                return profile;
            }
        }
        throw new ProfileNotFoundException(name);
    }

    /** The profile users get until they choose one. */
    public static ObjectProfile getDefaultProfile() {
        for (ObjectProfile profile : profiles()) {
            if (profile.getIsDefaultSelection()) {
                return profile;
            }
        }
        throw new ProfileNotFoundException("default");
    }

    public static ObjectProfile getFallbackProfile() {
        for (ObjectProfile profile : profiles()) {
            if (profile.getIsFallback()) {
                return profile;
            }
        }
        throw new ProfileNotFoundException("fallback");
    }

    /** A view of a profile, or null. */
    public static IProfileView getView(ObjectProfileId profileId, ProfileViewId viewId) {
        for (ProfileObjectType objectType : getProfile(profileId).getObjectTypes()) {
            IProfileView view = objectType.getView(viewId);
            if (view != null) {
                return view;
            }
        }
        return null;
    }

    /** The display type of a field of an object type in the default profile, or null. */
    public static IDisplayType getDisplayType(ContentTypeId contentTypeId, PropertyTypeId propertyTypeId) {
        ProfileObjectType objectType = getDefaultProfile().getObjectType(contentTypeId);
        if (objectType == null) {
            return null;
        }
        IProfileObjectField field = objectType.getField(propertyTypeId);
        return field == null ? null : field.getDisplayType();
    }
}
