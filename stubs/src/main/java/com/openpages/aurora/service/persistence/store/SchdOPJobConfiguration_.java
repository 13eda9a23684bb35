// Stand-in for the platform's SchdOPJobConfiguration_ store row: one configuration field of a scheduled job.
package com.openpages.aurora.service.persistence.store;

import com.openpages.aurora.common.objectid.SchdOPJobConfigurationId;
import com.openpages.aurora.common.objectid.SchdOPJobDetailId;
import com.openpages.aurora.service.persistence.PersistentObject;

public class SchdOPJobConfiguration_ extends PersistentObject {

    @Override
    protected String getIdAttribute() {
        return "schdJobConfigurationId";
    }

    @Override
    protected Class<SchdOPJobConfigurationId> getIdClass() {
        return SchdOPJobConfigurationId.class;
    }

    public SchdOPJobConfigurationId getSchdOPJobConfigurationId() {
        return getId("schdJobConfigurationId", SchdOPJobConfigurationId.class);
    }

    public SchdOPJobDetailId getSchdOPJobDetailId() {
        return getId("schdJobId", SchdOPJobDetailId.class);
    }

    public String getFieldName() {
        return getString("fieldName");
    }

    public String getFieldType() {
        return getString("fieldType");
    }

    public String getFieldValue() {
        return getString("fieldValue");
    }

    public boolean isEncrypted() {
        return getBoolean("isEncrypted");
    }
}
