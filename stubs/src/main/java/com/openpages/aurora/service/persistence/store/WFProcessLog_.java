// Stand-in for the platform's WFProcessLog_ store row: one event in the log of a workflow instance.
package com.openpages.aurora.service.persistence.store;

import com.openpages.aurora.common.objectid.ActorId;
import com.openpages.aurora.common.objectid.WFActivityInstanceId;
import com.openpages.aurora.common.objectid.WFProcessInstanceId;
import com.openpages.aurora.common.objectid.WFProcessLogId;
import com.openpages.aurora.service.persistence.PersistentObject;
import com.openpages.sdk.common.ErrorMessageId;
import com.openpages.sdk.i18n.KeyId;

import java.util.Date;

public class WFProcessLog_ extends PersistentObject {

    @Override
    protected String getIdAttribute() {
        return "wfProcessLogId";
    }

    @Override
    protected Class<WFProcessLogId> getIdClass() {
        return WFProcessLogId.class;
    }

    public WFProcessLogId getWFProcessLogId() {
        return getId("wfProcessLogId", WFProcessLogId.class);
    }

    public WFProcessInstanceId getWFProcessInstanceId() {
        return getId("wfProcessInstanceId", WFProcessInstanceId.class);
    }

    public WFActivityInstanceId getWFActivityInstanceId() {
        return getId("wfActivityInstanceId", WFActivityInstanceId.class);
    }

    public ActorId getActorId() {
        return getId("actorId", ActorId.class);
    }

    public String getMessage() {
        return getString("message");
    }

    public KeyId getI18NKeyId() {
        return getId("i18nKeyId", KeyId.class);
    }

    public String getLabel() {
        return getString("label");
    }

    public int getType() {
        return getInt("type");
    }

    public ErrorMessageId getErrorMessageId() {
        return getId("errorMessageId", ErrorMessageId.class);
    }

    public String getErrorParams() {
        return getString("errorParams");
    }

    public ActorId getCreatedBy() {
        return getId("createdBy", ActorId.class);
    }

    public Date getCreatedDate() {
        return getDate("createdDate");
    }
}
