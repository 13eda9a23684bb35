// Stand-in for the platform's Theme_ store row: a UI theme with its serialized attributes and flags.
package com.openpages.aurora.service.persistence.store;

import com.openpages.aurora.common.objectid.ActorId;
import com.openpages.aurora.common.objectid.ThemeId;
import com.openpages.aurora.service.persistence.PersistentObject;

import java.util.Date;

public class Theme_ extends PersistentObject {

    @Override
    protected String getIdAttribute() {
        return "themeId";
    }

    @Override
    protected Class<ThemeId> getIdClass() {
        return ThemeId.class;
    }

    public ThemeId getThemeId() {
        return getId("themeId", ThemeId.class);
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

    public String getAttributes() {
        return getString("attributes");
    }

    public void setAttributes(String value) {
        setAttribute("attributes", value);
    }

    public boolean isDefault() {
        return getBoolean("isDefault");
    }

    public void setIsDefault(Boolean value) {
        setAttribute("isDefault", value);
    }

    public Boolean isEnabled() {
        return getBooleanObject("isEnabled");
    }

    public void setIsEnabled(Boolean value) {
        setAttribute("isEnabled", value);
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
