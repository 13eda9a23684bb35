// Stand-in for the platform's SolutionAssetType_ store row: an object type a solution uses, by type name.
package com.openpages.aurora.service.persistence.store;

import com.openpages.aurora.common.objectid.ActorId;
import com.openpages.aurora.common.objectid.SolutionContentTypeId;
import com.openpages.aurora.common.objectid.SolutionId;
import com.openpages.aurora.common.objectid.SolutionVerId;
import com.openpages.aurora.service.persistence.PersistenceManager;
import com.openpages.aurora.service.persistence.PersistentObject;

import java.util.Date;

public class SolutionAssetType_ extends PersistentObject {

    @Override
    protected String getIdAttribute() {
        return "solutionAssetTypeId";
    }

    @Override
    protected Class<SolutionContentTypeId> getIdClass() {
        return SolutionContentTypeId.class;
    }

    public SolutionContentTypeId getSolutionAssetTypeId() {
        return getId("solutionAssetTypeId", SolutionContentTypeId.class);
    }

    public SolutionId getSolutionId() {
        return getId("solutionId", SolutionId.class);
    }

    public String getSolutionName() {
        return getString("solutionName");
    }

    public String getAssetTypeName() {
        return getString("assetTypeName");
    }

    public SolutionVerId getSolutionVersionId() {
        return getId("solutionVerId", SolutionVerId.class);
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

    /** The solution's name is read from the solution's row. */
    @Override
    public Object getAttribute(String name) {
        if ("solutionName".equals(name)) {
            PersistentObject solution = PersistenceManager.stored("Solution_", getSolutionId());
            return solution == null ? null : solution.getAttribute("name");
        }
        return super.getAttribute(name);
    }
}
