// Stand-in for the platform's SolutionLayout_ store row: a layout of a solution version, its content kept as JSON text.
package com.openpages.aurora.service.persistence.store;

import com.openpages.aurora.common.objectid.SolutionId;
import com.openpages.aurora.common.objectid.SolutionLayoutId;
import com.openpages.aurora.common.objectid.SolutionVerId;
import com.openpages.aurora.service.persistence.PersistentObject;

import java.util.Date;

public class SolutionLayout_ extends PersistentObject {

    @Override
    protected String getIdAttribute() {
        return "solutionLayoutId";
    }

    @Override
    protected Class<SolutionLayoutId> getIdClass() {
        return SolutionLayoutId.class;
    }

    public SolutionLayoutId getSolutionLayoutId() {
        return getId("solutionLayoutId", SolutionLayoutId.class);
    }

    public SolutionId getSolutionId() {
        return getId("solutionId", SolutionId.class);
    }

    public void setSolutionId(SolutionId value) {
        setAttribute("solutionId", value);
    }

    public SolutionVerId getSolutionVerId() {
        return getId("solutionVerId", SolutionVerId.class);
    }

    public void setSolutionVerId(SolutionVerId value) {
        setAttribute("solutionVerId", value);
    }

    public String getName() {
        return getString("name");
    }

    public void setName(String value) {
        setAttribute("name", value);
    }

    public int getType() {
        return getInt("type");
    }

    public void setType(int value) {
        setAttribute("type", value);
    }

    public boolean isNotDefault() {
        return getBoolean("isNotDefault");
    }

    public void setNotDefault(boolean value) {
        setAttribute("isNotDefault", value);
    }

    public String getLayoutContent() {
        return getString("layoutContent");
    }

    public void setLayoutContent(String value) {
        setAttribute("layoutContent", value);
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

    public Date getLastModifiedOn() {
        return getDate("lastModifiedOn");
    }

    public void setLastModifiedOn(Date value) {
        setAttribute("lastModifiedOn", value);
    }
}
