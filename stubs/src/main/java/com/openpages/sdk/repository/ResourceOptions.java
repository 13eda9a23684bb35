// Stand-in for the platform's ResourceOptions: what a read of a resource includes (label, locks, workflows, calculation state, ...).
package com.openpages.sdk.repository;

import com.openpages.sdk.repository.subresource.SubResourceOptions;

import java.io.Serializable;

public class ResourceOptions implements Serializable {

    private LabelId labelId;
    private boolean includeLocks;
    private boolean includeAcls;
    private boolean includeActiveWorkflows;
    private boolean includeCalcStatus;
    private boolean navigateMode;
    private boolean retrieveLargeTextData = true;
    private int retrieveVersions = 1;
    private SubResourceOptions subResourceOptions;

    public LabelId getLabelId() {
        return labelId;
    }

    public void setLabelId(LabelId labelId) {
        this.labelId = labelId;
    }

    public boolean getIncludeLocks() {
        return includeLocks;
    }

    public void setIncludeLocks(boolean includeLocks) {
        this.includeLocks = includeLocks;
    }

    public void setIncludeAcls(boolean includeAcls) {
        this.includeAcls = includeAcls;
    }

    public boolean getIncludeActiveWorkflows() {
        return includeActiveWorkflows;
    }

    public void setIncludeActiveWorkflows(boolean includeActiveWorkflows) {
        this.includeActiveWorkflows = includeActiveWorkflows;
    }

    public boolean getIncludeCalcStatus() {
        return includeCalcStatus;
    }

    public void setIncludeCalcStatus(boolean includeCalcStatus) {
        this.includeCalcStatus = includeCalcStatus;
    }

    public void setIsNavigateMode(boolean navigateMode) {
        this.navigateMode = navigateMode;
    }

    public void setRetrieveLargeTextData(boolean retrieveLargeTextData) {
        this.retrieveLargeTextData = retrieveLargeTextData;
    }

    public void setRetrieveVersions(int retrieveVersions) {
        this.retrieveVersions = retrieveVersions;
    }

    public SubResourceOptions getSubResourceOptions() {
        return subResourceOptions;
    }

    public void setSubResourceOptions(SubResourceOptions subResourceOptions) {
        this.subResourceOptions = subResourceOptions;
    }
}
