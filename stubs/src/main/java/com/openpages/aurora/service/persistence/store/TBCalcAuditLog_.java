// Stand-in for the platform's TBCalcAuditLog_ store row: an error logged by a calculation for a resource and field.
package com.openpages.aurora.service.persistence.store;

import com.openpages.aurora.common.objectid.PropertyDefId;
import com.openpages.aurora.common.objectid.ResourceId;
import com.openpages.aurora.common.objectid.TBCalcAuditLogId;
import com.openpages.aurora.common.objectid.TBRuleDefinitionId;
import com.openpages.aurora.service.persistence.PersistentObject;
import com.openpages.sdk.common.ErrorMessageId;

import java.util.Date;

public class TBCalcAuditLog_ extends PersistentObject {

    @Override
    protected String getIdAttribute() {
        return "calcAuditLogId";
    }

    @Override
    protected Class<TBCalcAuditLogId> getIdClass() {
        return TBCalcAuditLogId.class;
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

    public PropertyDefId getPropertyDefId() {
        return getId("propertyDefId", PropertyDefId.class);
    }

    public void setPropertyDefId(PropertyDefId value) {
        setAttribute("propertyDefId", value);
    }

    public ErrorMessageId getErrorId() {
        return getId("errorId", ErrorMessageId.class);
    }

    public void setErrorId(ErrorMessageId value) {
        setAttribute("errorId", value);
    }

    public void setMessageAppStrParams(String value) {
        setAttribute("messageAppStrParams", value);
    }

    public Date getCreatedDate() {
        return getDate("createdDate");
    }
}
