// Stand-in for the platform's WFActivityActor_ store row: an actor holding a role (assignee, subscriber, ...) on an activity instance.
package com.openpages.aurora.service.persistence.store;

import com.openpages.aurora.common.objectid.ActorId;
import com.openpages.aurora.common.objectid.WFActivityActorId;
import com.openpages.aurora.common.objectid.WFActivityInstanceId;
import com.openpages.aurora.service.persistence.PersistentObject;

public class WFActivityActor_ extends PersistentObject {

    @Override
    protected String getIdAttribute() {
        return "wfActivityActorId";
    }

    @Override
    protected Class<WFActivityActorId> getIdClass() {
        return WFActivityActorId.class;
    }

    public WFActivityActorId getWFActivityActorId() {
        return getId("wfActivityActorId", WFActivityActorId.class);
    }

    public WFActivityInstanceId getWFActivityInstanceId() {
        return getId("wfActivityInstanceId", WFActivityInstanceId.class);
    }

    public ActorId getActorId() {
        return getId("actorId", ActorId.class);
    }

    public int getRole() {
        return getInt("role");
    }
}
