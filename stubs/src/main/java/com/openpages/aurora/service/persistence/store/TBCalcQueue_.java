// Stand-in for the platform's TBCalcQueue_ store row: a queued calculation of a rule for a resource.
package com.openpages.aurora.service.persistence.store;

import com.openpages.aurora.common.objectid.ActorId;
import com.openpages.aurora.common.objectid.ResourceId;
import com.openpages.aurora.common.objectid.TBCalcQueueId;
import com.openpages.aurora.common.objectid.TBRuleDefinitionId;
import com.openpages.aurora.service.persistence.PersistentObject;

import java.util.Date;

public class TBCalcQueue_ extends PersistentObject {

    @Override
    protected String getIdAttribute() {
        return "calcQueueId";
    }

    @Override
    protected Class<TBCalcQueueId> getIdClass() {
        return TBCalcQueueId.class;
    }

    public TBCalcQueueId getCalcQueueId() {
        return getId("calcQueueId", TBCalcQueueId.class);
    }

    public ResourceId getResourceId() {
        return getId("resourceId", ResourceId.class);
    }

    public void setResourceId(ResourceId value) {
        setAttribute("resourceId", value);
    }

    public TBRuleDefinitionId getRuleId() {
        return getId("ruleId", TBRuleDefinitionId.class);
    }

    public void setRuleId(TBRuleDefinitionId value) {
        setAttribute("ruleId", value);
    }

    public int getType() {
        return getInt("type");
    }

    public void setType(int value) {
        setAttribute("type", value);
    }

    public void setPriority(int value) {
        setAttribute("priority", value);
    }

    public int getPriority() {
        return getInt("priority");
    }

    public String getOptionsContent() {
        return getString("optionsContent");
    }

    public void setOptionsContent(String value) {
        setAttribute("optionsContent", value);
    }

    public TBCalcQueueId getOriginCalcQueueId() {
        return getId("originCalcQueueId", TBCalcQueueId.class);
    }

    public void setOriginCalcQueueId(TBCalcQueueId value) {
        setAttribute("originCalcQueueId", value);
    }

    public ActorId getCreatedBy() {
        return getId("createdBy", ActorId.class);
    }

    public void setCreatedBy(ActorId value) {
        setAttribute("createdBy", value);
    }

    public Date getCreatedDate() {
        return getDate("createdDate");
    }
}
