// Stand-in for the platform's WFComment_ store row: a transition comment on an activity instance.
package com.openpages.aurora.service.persistence.store;

import com.openpages.aurora.common.objectid.ActorId;
import com.openpages.aurora.common.objectid.WFActivityInstanceId;
import com.openpages.aurora.service.persistence.PersistentObject;
import com.openpages.sdk.common.ObjectId;

import java.util.Date;

public class WFComment_ extends PersistentObject {

    @Override
    protected String getIdAttribute() {
        return "commentId";
    }

    @Override
    protected Class<ObjectId> getIdClass() {
        return ObjectId.class;
    }

    public WFActivityInstanceId getActivityInstanceId() {
        return getId("activityInstanceId", WFActivityInstanceId.class);
    }

    public ActorId getCommentOwner() {
        return getId("commentOwner", ActorId.class);
    }

    public Date getCommentDate() {
        return getDate("commentDate");
    }

    public String getCommentValue() {
        return getString("commentValue");
    }
}
