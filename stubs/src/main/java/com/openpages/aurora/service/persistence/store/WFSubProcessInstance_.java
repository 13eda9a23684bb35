// Stand-in for the platform's WFSubProcessInstance_ store row: the link from a workflow started by an activity to that activity.
package com.openpages.aurora.service.persistence.store;

import com.openpages.aurora.common.objectid.WFActivityInstanceId;
import com.openpages.aurora.common.objectid.WFProcessInstanceId;
import com.openpages.aurora.service.persistence.PersistentObject;
import com.openpages.sdk.common.ObjectId;

public class WFSubProcessInstance_ extends PersistentObject {

    @Override
    protected String getIdAttribute() {
        return "wfSubProcessInstanceId";
    }

    @Override
    protected Class<ObjectId> getIdClass() {
        return ObjectId.class;
    }

    public WFProcessInstanceId getWFProcessInstanceId() {
        return getId("wfProcessInstanceId", WFProcessInstanceId.class);
    }

    public WFActivityInstanceId getWFActivityInstanceId() {
        return getId("wfActivityInstanceId", WFActivityInstanceId.class);
    }
}
