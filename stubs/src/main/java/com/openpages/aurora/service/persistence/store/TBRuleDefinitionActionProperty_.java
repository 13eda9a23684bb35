// Stand-in for the platform's TBRuleDefinitionActionProperty_ store row: one property value of a rule action.
package com.openpages.aurora.service.persistence.store;

import com.openpages.aurora.common.objectid.TBRuleDefinitionActionId;
import com.openpages.aurora.common.objectid.TBRuleDefinitionActionPropertyId;
import com.openpages.aurora.common.objectid.TBRuleDefinitionPropertyTypeId;
import com.openpages.aurora.service.persistence.PersistentObject;

public class TBRuleDefinitionActionProperty_ extends PersistentObject {

    @Override
    protected String getIdAttribute() {
        return "ruleActionPropertyId";
    }

    @Override
    protected Class<TBRuleDefinitionActionPropertyId> getIdClass() {
        return TBRuleDefinitionActionPropertyId.class;
    }

    public TBRuleDefinitionActionPropertyId getRuleActionPropertyId() {
        return getId("ruleActionPropertyId", TBRuleDefinitionActionPropertyId.class);
    }

    public TBRuleDefinitionActionId getRuleActionId() {
        return getId("ruleActionId", TBRuleDefinitionActionId.class);
    }

    public TBRuleDefinitionPropertyTypeId getRulePropertyTypeId() {
        return getId("rulePropertyId", TBRuleDefinitionPropertyTypeId.class);
    }

    public String getValue() {
        return getString("value");
    }
}
