// Stand-in for the platform's TBCalcPropertyDefCache_ store row: a field a calculation reads or writes, for an object type.
package com.openpages.aurora.service.persistence.store;

import com.openpages.aurora.common.objectid.AssetTypeId;
import com.openpages.aurora.common.objectid.PropertyDefId;
import com.openpages.aurora.common.objectid.TBRuleDefinitionId;
import com.openpages.aurora.service.persistence.PersistentObject;
import com.openpages.sdk.common.ObjectId;

public class TBCalcPropertyDefCache_ extends PersistentObject {

    @Override
    protected String getIdAttribute() {
        return "calcPropertyDefCacheId";
    }

    @Override
    protected Class<ObjectId> getIdClass() {
        return ObjectId.class;
    }

    public TBRuleDefinitionId getRuleId() {
        return getId("ruleId", TBRuleDefinitionId.class);
    }

    public AssetTypeId getAssetTypeId() {
        return getId("assetTypeId", AssetTypeId.class);
    }

    public PropertyDefId getPropertyDefId() {
        return getId("propertyDefId", PropertyDefId.class);
    }

    public int getType() {
        return getInt("type");
    }

    public TBCalcPropertyDefCache_() {
    }

    public TBCalcPropertyDefCache_(ObjectId id, TBRuleDefinitionId ruleId, AssetTypeId assetTypeId, PropertyDefId propertyDefId, int type) {
        setAttribute("calcPropertyDefCacheId", id);
        setAttribute("ruleId", ruleId);
        setAttribute("assetTypeId", assetTypeId);
        setAttribute("propertyDefId", propertyDefId);
        setAttribute("type", type);
    }
}
