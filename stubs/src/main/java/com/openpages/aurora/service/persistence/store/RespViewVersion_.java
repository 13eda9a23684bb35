// Stand-in for the platform's RespViewVersion_ store row: one saved content version of a responsive view, chained to the one before.
package com.openpages.aurora.service.persistence.store;

import com.openpages.aurora.common.objectid.RespViewId;
import com.openpages.aurora.common.objectid.RespViewVersionId;
import com.openpages.aurora.service.persistence.PersistentObject;
import com.openpages.sdk.security.ActorId;

import java.util.Date;

public class RespViewVersion_ extends PersistentObject {

    @Override
    protected String getIdAttribute() {
        return "respViewVersionId";
    }

    @Override
    protected Class<RespViewVersionId> getIdClass() {
        return RespViewVersionId.class;
    }

    public RespViewVersionId getRespViewVersionId() {
        return getId("respViewVersionId", RespViewVersionId.class);
    }

    public void setRespViewVersionId(RespViewVersionId value) {
        setAttribute("respViewVersionId", value);
    }

    public RespViewId getRespViewId() {
        return getId("respViewId", RespViewId.class);
    }

    public void setRespViewId(RespViewId value) {
        setAttribute("respViewId", value);
    }

    public void setPrevRespViewVersionId(RespViewVersionId value) {
        setAttribute("prevRespViewVersionId", value);
    }

    public String getViewContent() {
        return getString("viewContent");
    }

    public void setViewContent(String value) {
        setAttribute("viewContent", value);
    }

    public ActorId getModifiedBy() {
        return getId("modifiedBy", ActorId.class);
    }

    public void setModifiedBy(ActorId value) {
        setAttribute("modifiedBy", value);
    }

    public Date getModifiedDate() {
        return getDate("modifiedDate");
    }
}
