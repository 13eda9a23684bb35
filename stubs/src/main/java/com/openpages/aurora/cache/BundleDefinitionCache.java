// Stand-in for the platform's BundleDefinitionCache: field groups of the metadata as value objects (fields with data type, enumeration and nested group).
package com.openpages.aurora.cache;

import com.openpages.aurora.common.objectid.BundleDefId;
import com.openpages.aurora.common.objectid.EnumTypeId;
import com.openpages.aurora.common.objectid.EnumValId;
import com.openpages.aurora.common.valueobject.BundleDefinitionVO;
import com.openpages.aurora.common.valueobject.EnumTypeVO;
import com.openpages.aurora.common.valueobject.EnumValVO;
import com.openpages.aurora.common.valueobject.PropertyDefinitionVO;
import com.openpages.sdk.common.ObjectId;
import com.openpages.sdk.metadata.BundleType;
import com.openpages.sdk.metadata.ContentTypeSummary;
import com.openpages.sdk.metadata.EnumType;
import com.openpages.sdk.metadata.EnumVal;
import com.openpages.sdk.metadata.MetadataCache;
import com.openpages.sdk.metadata.PropertyType;

import java.util.ArrayList;
import java.util.Date;

public class BundleDefinitionCache {

    /** When the field groups were last read: the metadata is read afresh on each call. */
    public static Date getLastRefreshedAt() {
        return new Date();
    }

    /** The field group of the name; null if the metadata has none. */
    public static BundleDefinitionVO getBundleDefinition(String name) throws CacheException {
        BundleType bundleType = MetadataCache.getBundleType(name);
        return bundleType == null ? null : toVO(bundleType);
    }

    /** The field group of the id, or the nested group of one of its fields; null if no object type has it (or no id is given). */
    public static BundleDefinitionVO getBundleDefinition(BundleDefId bundleDefId) throws CacheException {
        if (bundleDefId == null) {
            return null;
        }
        for (ContentTypeSummary summary : MetadataCache.getContentTypes()) {
            for (BundleType bundleType : MetadataCache.getContentType(summary.getContentTypeId()).getBundleTypes()) {
                if (bundleType.getBundleTypeId().getId() == bundleDefId.getId()) {
                    return toVO(bundleType);
                }
                for (PropertyType propertyType : bundleType.getPropertyTypes()) {
                    BundleType nested = propertyType.getNestedBundleType();
                    if (nested != null && nested.getBundleTypeId().getId() == bundleDefId.getId()) {
                        return toVO(nested);
                    }
                }
            }
        }
        return null;
    }

    private static BundleDefinitionVO toVO(BundleType bundleType) {
        ArrayList<PropertyDefinitionVO> propertyDefs = new ArrayList<PropertyDefinitionVO>();
        for (PropertyType propertyType : bundleType.getPropertyTypes()) {
            EnumTypeVO enumType = null;
            EnumType sdkEnum = propertyType.getEnumType();
            if (sdkEnum != null) {
                ArrayList<EnumValVO> values = new ArrayList<EnumValVO>();
                for (EnumVal value : sdkEnum.getValues()) {
                    values.add(new EnumValVO(new EnumValId(value.getEnumValId().getId()), value.getName(), value.getValue()));
                }
                enumType = new EnumTypeVO(new EnumTypeId(sdkEnum.getEnumTypeId().getId()), values);
            }
            BundleType nested = propertyType.getNestedBundleType();
            propertyDefs.add(new PropertyDefinitionVO(propertyType.getPropertyTypeId(), propertyType.getName(),
                propertyType.getDataType(), propertyType.getIsMultiValued(), enumType,
                nested == null ? null : new BundleDefId(nested.getBundleTypeId().getId())));
        }
        return new BundleDefinitionVO(bundleType.getBundleTypeId(), bundleType.getName(), new ObjectId(bundleType.getType()),
            propertyDefs);
    }
}
