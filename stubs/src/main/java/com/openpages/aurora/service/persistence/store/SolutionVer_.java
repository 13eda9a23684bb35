// Stand-in for the platform's SolutionVer_ store row: one version (major, minor, mod, fix pack) of a solution.
package com.openpages.aurora.service.persistence.store;

import com.openpages.aurora.common.objectid.SolutionId;
import com.openpages.aurora.common.objectid.SolutionVerId;
import com.openpages.aurora.service.persistence.PersistentObject;

import java.util.Date;

public class SolutionVer_ extends PersistentObject {

    @Override
    protected String getIdAttribute() {
        return "solutionVerId";
    }

    @Override
    protected Class<SolutionVerId> getIdClass() {
        return SolutionVerId.class;
    }

    public SolutionVerId getSolutionVerId() {
        return getId("solutionVerId", SolutionVerId.class);
    }

    public SolutionId getSolutionId() {
        return getId("solutionId", SolutionId.class);
    }

    public int getMajor() {
        return getInt("major");
    }

    public void setMajor(int value) {
        setAttribute("major", value);
    }

    public int getMinor() {
        return getInt("minor");
    }

    public void setMinor(int value) {
        setAttribute("minor", value);
    }

    public int getMod() {
        return getInt("mod");
    }

    public void setMod(int value) {
        setAttribute("mod", value);
    }

    public int getFixPack() {
        return getInt("fp");
    }

    public void setFixPack(int value) {
        setAttribute("fp", value);
    }

    public String getBuildInfo() {
        return getString("buildInfo");
    }

    public void setBuildInfo(String value) {
        setAttribute("buildInfo", value);
    }

    public Date getInstalledOn() {
        return getDate("installedOn");
    }

    public Date getLastModifiedOn() {
        return getDate("lastModifiedOn");
    }
}
