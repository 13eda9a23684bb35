// Stand-in for the platform's TBRuleDefinitionAction_ store row: one action of a rule version, in order.
package com.openpages.aurora.service.persistence.store;

import com.openpages.aurora.common.objectid.TBRuleDefinitionActionId;
import com.openpages.aurora.common.objectid.TBRuleDefinitionVerId;
import com.openpages.aurora.common.objectid.WFProcessDefinitionId;
import com.openpages.aurora.service.persistence.PersistentObject;

public class TBRuleDefinitionAction_ extends PersistentObject {

    @Override
    protected String getIdAttribute() {
        return "ruleActionId";
    }

    @Override
    protected Class<TBRuleDefinitionActionId> getIdClass() {
        return TBRuleDefinitionActionId.class;
    }

    public TBRuleDefinitionActionId getRuleActionId() {
        return getId("ruleActionId", TBRuleDefinitionActionId.class);
    }

    public TBRuleDefinitionVerId getRuleDefinitionVerId() {
        return getId("ruleDefinitionVerId", TBRuleDefinitionVerId.class);
    }

    public long getType() {
        return getInt("type");
    }

    public void setType(long value) {
        setAttribute("type", value);
    }

    public int getActionOrder() {
        return getInt("action_order");
    }

    public void setActionOrder(int value) {
        setAttribute("action_order", value);
    }

    public String getTbAction() {
        return getString("tbAction");
    }

    public void setTbAction(String value) {
        setAttribute("tbAction", value);
    }

    public WFProcessDefinitionId getWFProcessDefinitionId() {
        return getId("wfProcessDefinitionId", WFProcessDefinitionId.class);
    }

    public void setWFProcessDefinitionId(WFProcessDefinitionId value) {
        setAttribute("wfProcessDefinitionId", value);
    }
}
