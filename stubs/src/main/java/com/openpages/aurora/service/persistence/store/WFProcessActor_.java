// Stand-in for the platform's WFProcessActor_ store row: an actor holding a role (owner, ...) on a workflow instance.
package com.openpages.aurora.service.persistence.store;

import com.openpages.aurora.common.objectid.ActorId;
import com.openpages.aurora.common.objectid.WFProcessActorId;
import com.openpages.aurora.common.objectid.WFProcessInstanceId;
import com.openpages.aurora.service.persistence.PersistentObject;

public class WFProcessActor_ extends PersistentObject {

    @Override
    protected String getIdAttribute() {
        return "wfProcessActorId";
    }

    @Override
    protected Class<WFProcessActorId> getIdClass() {
        return WFProcessActorId.class;
    }

    public WFProcessActorId getWFProcessActorId() {
        return getId("wfProcessActorId", WFProcessActorId.class);
    }

    public WFProcessInstanceId getWFProcessInstanceId() {
        return getId("wfProcessInstanceId", WFProcessInstanceId.class);
    }

    public ActorId getActorId() {
        return getId("actorId", ActorId.class);
    }

    public int getRole() {
        return getInt("role");
    }
}
