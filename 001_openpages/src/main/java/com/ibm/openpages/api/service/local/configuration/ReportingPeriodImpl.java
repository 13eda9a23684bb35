/*
 * Exposes a repository Label as a read-only IReportingPeriod. Every accessor reads straight from
 * the wrapped label. The label's name serves as the period's label, and its label id is converted
 * to an API Id through Helper.
 */
package com.ibm.openpages.api.service.local.configuration;

import com.ibm.openpages.api.Check;
import com.ibm.openpages.api.configuration.IReportingPeriod;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.service.local.Helper;
import com.openpages.sdk.repository.Label;

import java.util.Date;

/**
 * A representation of a reporting period, backed by a repository label.
 *
 */
public class ReportingPeriodImpl implements IReportingPeriod {
    
    private final Label label;

    
    /** Constructor */
    ReportingPeriodImpl(Label label) {
        // The null check here lets every getter dereference label without a check of its own.
        Check.checkNotNull(label, "label cannot be null.");
        this.label = label;
    }


    @Override
    public String getLabel() {
        return label.getName();
    }

    @Override
    public Id getId() {
        return Helper.convert(label.getLabelId());        
    }

    @Override
    public Date getCreationDate() {
        return label.getCreationDate();
    }

    @Override
    public Date getFinalizedDate() {
        return label.getFinalizedDate();
    }

    @Override
    public Date getLastModifiedDate() {
        return label.getLastModifiedDate();
    }

    @Override
    public String getDescription() {
        return label.getDescription();
    }

}
