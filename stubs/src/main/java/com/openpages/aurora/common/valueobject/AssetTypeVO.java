// Stand-in for the platform's object type value object: id, name and the field groups the type carries.
package com.openpages.aurora.common.valueobject;

import com.openpages.aurora.common.objectid.AssetTypeId;
import com.openpages.aurora.common.objectid.BundleDefId;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Holds an object type's id, name and field group id list, returning the very list passed in.
 */
public class AssetTypeVO implements Serializable {

    private final AssetTypeId assetTypeId;
    private final String name;
    private final ArrayList<BundleDefId> bundleDefIds;

    public AssetTypeVO(AssetTypeId assetTypeId, String name, ArrayList<BundleDefId> bundleDefIds) {
        this.assetTypeId = assetTypeId;
        this.name = name;
        this.bundleDefIds = bundleDefIds;
    }

    public AssetTypeId getAssetTypeId() {
        return assetTypeId;
    }

    public String getName() {
        return name;
    }

    public ArrayList<BundleDefId> getBundleDefIds() {
        return bundleDefIds;
    }
}
