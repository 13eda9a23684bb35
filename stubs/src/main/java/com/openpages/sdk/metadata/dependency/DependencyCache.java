// Stand-in for the platform's field dependency cache: the field dependencies of each object type.
package com.openpages.sdk.metadata.dependency;

import com.openpages.sdk.cache.AbstractCache;
import com.openpages.sdk.cache.CacheUtil;
import com.openpages.sdk.cache.SetupParams;
import com.openpages.sdk.metadata.ContentTypeId;
import com.openpages.sdk.metadata.MetadataCache;
import com.openpages.sdk.metadata.PropertyTypeId;

import java.util.ArrayList;
import java.util.List;

/** The field dependencies defined in the metadata seed. */
public class DependencyCache extends AbstractCache {

    public static final String CACHE_ID = DependencyCache.class.getName();

    private final List<Dependency> dependencies = new ArrayList<Dependency>();

    public DependencyCache() {
        super(CACHE_ID);
    }

    public static DependencyCache getCache() {
        return (DependencyCache) CacheUtil.getCache(CACHE_ID);
    }

    @Override
    protected void initialize(SetupParams params) {
    }

    @Override
    protected synchronized void loadCache() {
        dependencies.clear();
        dependencies.addAll(MetadataCache.getDependencies());
    }

    /** The dependencies of a dependent field of a type. */
    public synchronized List<Dependency> getDependencies(ContentTypeId contentTypeId, PropertyTypeId propertyTypeId) {
        List<Dependency> found = new ArrayList<Dependency>();
        for (Dependency dependency : dependencies) {
            if (dependency.getContentTypeId().equals(contentTypeId) && dependency.getPropertyTypeId().equals(propertyTypeId)) {
                found.add(dependency);
            }
        }
        return found;
    }

    /** The dependencies that a field of a type controls. */
    public synchronized List<Dependency> getDependenciesByController(ContentTypeId contentTypeId, PropertyTypeId propertyTypeId) {
        List<Dependency> found = new ArrayList<Dependency>();
        for (Dependency dependency : dependencies) {
            for (Controller controller : dependency.getControllers()) {
                if (controller.getContentTypeId().equals(contentTypeId) && controller.getPropertyTypeId().equals(propertyTypeId)) {
                    found.add(dependency);
                    break;
                }
            }
        }
        return found;
    }
}
