// Stand-in for the platform's SchdOPJobDetail_ store row: a scheduled job; its name, class, category and flags.
package com.openpages.aurora.service.persistence.store;

import com.openpages.aurora.common.objectid.ActorId;
import com.openpages.aurora.common.objectid.SchdOPJobDetailId;
import com.openpages.aurora.service.persistence.PersistentObject;

import java.util.Date;

public class SchdOPJobDetail_ extends PersistentObject {

    @Override
    protected String getIdAttribute() {
        return "schdJobId";
    }

    @Override
    protected Class<SchdOPJobDetailId> getIdClass() {
        return SchdOPJobDetailId.class;
    }

    public SchdOPJobDetailId getSchdOPJobDetailId() {
        return getId("schdJobId", SchdOPJobDetailId.class);
    }

    public String getName() {
        return getString("name");
    }

    public String getDescription() {
        return getString("description");
    }

    public void setDescription(String value) {
        setAttribute("description", value);
    }

    public String getCategory() {
        return getString("category");
    }

    public int getType() {
        return getInt("type");
    }

    public String getJobClass() {
        return getString("class");
    }

    public void setJobClass(String value) {
        setAttribute("class", value);
    }

    public boolean isDeleted() {
        return getBoolean("isDeleted");
    }

    public void setDeleted(boolean value) {
        setAttribute("isDeleted", value);
    }

    public boolean isDisabled() {
        return getBoolean("isDisabled");
    }

    public void setDisabled(boolean value) {
        setAttribute("isDisabled", value);
    }

    public boolean isConfigurable() {
        return getBoolean("isConfigurable");
    }

    public void setIsConfigurable(boolean value) {
        setAttribute("isConfigurable", value);
    }

    public boolean isSuppliedByVendor() {
        return getBoolean("isSuppliedByVendor");
    }

    public ActorId getCreatedBy() {
        return getId("createdBy", ActorId.class);
    }

    public Date getCreatedDate() {
        return getDate("createdDate");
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

    public void setModifiedDate(Date value) {
        setAttribute("modifiedDate", value);
    }
}
