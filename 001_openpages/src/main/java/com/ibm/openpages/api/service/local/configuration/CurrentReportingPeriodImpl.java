/*
 * Represents the current reporting period with only a fixed label and the id "-1". Every date
 * getter and the description throw UnsupportedOperationException, so callers can identify this
 * period but cannot ask it for dates or a description.
 */
package com.ibm.openpages.api.service.local.configuration;

import com.ibm.openpages.api.configuration.IReportingPeriod;
import com.ibm.openpages.api.metadata.Id;

import java.util.Date;

public class CurrentReportingPeriodImpl implements IReportingPeriod {

    @Override
    public Date getCreationDate() {
        throw new UnsupportedOperationException("The requested operation is not supported.");
    }

    @Override
    public Date getFinalizedDate() {
        throw new UnsupportedOperationException("The requested operation is not supported.");
    }

    @Override
    public String getLabel() {
        return "Current Reporting Period";
    }

    @Override
    public Id getId() {
        // Creates a new Id object holding "-1" on every call.
        return new Id("-1");
    }

    @Override
    public Date getLastModifiedDate() {
        throw new UnsupportedOperationException("The requested operation is not supported.");
    }

    @Override
    public String getDescription() {
        throw new UnsupportedOperationException("The requested operation is not supported.");
    }

}
