// Stand-in for the platform's Solution_ store row: an installed solution with its latest version id.
package com.openpages.aurora.service.persistence.store;

import com.openpages.aurora.common.objectid.SolutionId;
import com.openpages.aurora.common.objectid.SolutionVerId;
import com.openpages.aurora.service.persistence.PersistentObject;

import java.util.Date;

public class Solution_ extends PersistentObject {

    @Override
    protected String getIdAttribute() {
        return "solutionId";
    }

    @Override
    protected Class<SolutionId> getIdClass() {
        return SolutionId.class;
    }

    public SolutionId getSolutionId() {
        return getId("solutionId", SolutionId.class);
    }

    public String getSolutionUUID() {
        return getString("solutionUUID");
    }

    public void setSolutionUUID(String value) {
        setAttribute("solutionUUID", value);
    }

    public String getName() {
        return getString("name");
    }

    public void setName(String value) {
        setAttribute("name", value);
    }

    public String getDescription() {
        return getString("description");
    }

    public void setDescription(String value) {
        setAttribute("description", value);
    }

    public int getType() {
        return getInt("type");
    }

    public void setType(int value) {
        setAttribute("type", value);
    }

    public boolean isEnabled() {
        return getBoolean("isEnabled");
    }

    public void setEnabled(boolean value) {
        setAttribute("isEnabled", value);
    }

    public boolean isSuppliedByVendor() {
        return getBoolean("isSuppliedByVendor");
    }

    public void setSuppliedByVendor(boolean value) {
        setAttribute("isSuppliedByVendor", value);
    }

    public SolutionVerId getLatestVersionId() {
        return getId("latestVersionId", SolutionVerId.class);
    }

    public void setLatestVersionId(SolutionVerId value) {
        setAttribute("latestVersionId", value);
    }

    public Date getRegisteredOn() {
        return getDate("registeredOn");
    }
}
