// Stand-in for the platform's AssetTypeCache: object types of the metadata as value objects (id, name, field groups).
package com.openpages.aurora.cache;

import com.openpages.aurora.common.objectid.AssetTypeId;
import com.openpages.aurora.common.objectid.BundleDefId;
import com.openpages.aurora.common.valueobject.AssetTypeVO;
import com.openpages.sdk.metadata.BundleType;
import com.openpages.sdk.metadata.ContentType;
import com.openpages.sdk.metadata.MetadataCache;

import java.util.ArrayList;

public class AssetTypeCache {

    /** The object type of the name; null if the metadata has none. */
    public static AssetTypeVO getAssetType(String name) throws CacheException {
        ContentType type = MetadataCache.getContentType(name);
        if (type == null) {
            return null;
        }
        ArrayList<BundleDefId> bundleDefIds = new ArrayList<BundleDefId>();
        for (BundleType bundleType : type.getBundleTypes()) {
            bundleDefIds.add(new BundleDefId(bundleType.getBundleTypeId().getId()));
        }
        return new AssetTypeVO(new AssetTypeId(type.getContentTypeId().getId()), type.getName(), bundleDefIds);
    }
}
