// Stand-in for the platform's metadata cache: object types, field groups and fields of the metadata seed, without a session.
package com.openpages.sdk.metadata;

import com.openpages.sdk.i18n.I18NObjectStringCache;
import com.openpages.sdk.metadata.dependency.Dependency;
import com.openpages.sdk.repository.RepositoryStore;
import com.openpages.sdk.repository.Resource;

import java.util.ArrayList;
import java.util.List;

public class MetadataCache {

    private static MetadataStore store;

    private MetadataCache() {
    }

    static MetadataStore store() {
        MetadataStore loaded = store;
        if (loaded == null) {
            synchronized (MetadataCache.class) {
                if (store == null) {
                    MetadataStore fresh = new MetadataStore();
                    store = fresh;
                    fresh.publishLabels(I18NObjectStringCache.getCache());
                }
                loaded = store;
            }
        }
        return loaded;
    }

    /** Every object type, as summaries that are full object types. */
    public static List<ContentTypeSummary> getContentTypes() {
        return new ArrayList<ContentTypeSummary>(store().getTypes());
    }

    /** The object type, or null. */
    public static ContentType getContentType(ContentTypeId contentTypeId) {
        return store().getType(contentTypeId);
    }

    /** The object type of that name, or null. */
    public static ContentType getContentType(String name) {
        return store().getType(name);
    }

    /** The field group of that name, or null. */
    public static BundleType getBundleType(String name) {
        return store().getBundle(name);
    }

    /** The field, or null. */
    public static PropertyType getPropertyType(PropertyTypeId propertyTypeId) {
        return store().getPropertyType(propertyTypeId);
    }

    /** The field named "Group.Field", or null. */
    public static PropertyType getPropertyType(String name) {
        if (name == null || name.indexOf('.') < 0) {
            return null;
        }
        int dot = name.indexOf('.');
        return store().getPropertyType(name.substring(0, dot), name.substring(dot + 1));
    }

    /** The field dependencies of the seed, for the dependency cache. */
    public static List<Dependency> getDependencies() {
        return store().getDependencies();
    }

    /** The root folder of an object type, as the repository holds it; null for an unknown type. */
    public static Resource getRootFolder(ContentTypeId contentTypeId) {
        ContentType type = getContentType(contentTypeId);
        return type == null ? null : RepositoryStore.getInstance().getFolder(type.getRootFolderPath());
    }
}
