// Stand-in for the platform's TBRuleDefinitionPropertyType_ store row: a kind of rule action property, by name; seeded.
package com.openpages.aurora.service.persistence.store;

import com.openpages.aurora.common.objectid.TBRuleDefinitionPropertyTypeId;
import com.openpages.aurora.service.persistence.PersistentObject;

public class TBRuleDefinitionPropertyType_ extends PersistentObject {

    @Override
    protected String getIdAttribute() {
        return "rulePropertyTypeId";
    }

    @Override
    protected Class<TBRuleDefinitionPropertyTypeId> getIdClass() {
        return TBRuleDefinitionPropertyTypeId.class;
    }

    public TBRuleDefinitionPropertyTypeId getRulePropertyTypeId() {
        return getId("rulePropertyTypeId", TBRuleDefinitionPropertyTypeId.class);
    }

    public String getName() {
        return getString("name");
    }

    public boolean isMultivalued() {
        return getBoolean("isMultivalued");
    }
}
