// Stand-in for the platform's object string cache: the labels of types, fields, values, views and sections by object id.
package com.openpages.sdk.i18n;

import com.openpages.sdk.admin.objectprofile.ObjectProfileCache;
import com.openpages.sdk.cache.AbstractCache;
import com.openpages.sdk.cache.CacheUtil;
import com.openpages.sdk.cache.SetupParams;
import com.openpages.sdk.common.ObjectId;
import com.openpages.sdk.common.QueryDefinitionId;
import com.openpages.sdk.search.definition.QueryDefinition;
import com.openpages.sdk.search.definition.QueryDefinitionCache;
import com.openpages.sdk.metadata.MetadataCache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The owners of the objects put their labels here as they load (the metadata, the object
 * profiles); saved searches are named by their own name. One label serves every locale.
 */
public class I18NObjectStringCache extends AbstractCache {

    public static final String CACHE_ID = I18NObjectStringCache.class.getName();

    private final Map<ObjectId, I18NObjectString> strings = new ConcurrentHashMap<ObjectId, I18NObjectString>();

    public I18NObjectStringCache() {
        super(CACHE_ID);
    }

    public static I18NObjectStringCache getCache() {
        return (I18NObjectStringCache) CacheUtil.getCache(CACHE_ID);
    }

    @Override
    protected void initialize(SetupParams params) {
    }

    @Override
    protected void loadCache() {
    }

    public void putObjectString(I18NObjectString string) {
        strings.put(string.getObjectId(), string);
        touch();
    }

    /** The label of an object, or null for an object without one. */
    public I18NObjectString getObjectString(ObjectId objectId) {
        if (objectId == null) {
            return null;
        }
        I18NObjectString string = strings.get(objectId);
        if (string == null) {
            // the owners put their labels when they first load
            MetadataCache.getContentTypes();
            ObjectProfileCache.getDefaultProfile();
            string = strings.get(objectId);
        }
        if (string == null) {
            // a saved search is named by its owner and changes with it
            QueryDefinition definition = QueryDefinitionCache.getQueryDefinition(new QueryDefinitionId(objectId.getId()));
            if (definition != null) {
                string = new I18NQueryDefinitionString(objectId, definition.getName());
            }
        }
        return string;
    }
}
