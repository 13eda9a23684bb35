/*
 * Collects the filters for looking up scheduler job instances: job id, category and a manual flag
 * that defaults to false. The rest comes from BaseFindOptionsImpl. validateAttribute has an empty
 * body, so no attribute is rejected here. clone copies through copyTo into a new instance of the
 * runtime class.
 */
package com.ibm.openpages.api.service.local.scheduler;

import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.scheduler.ISchedulerJobInstanceFindOptions;
import com.ibm.openpages.api.service.local.rule.BaseFindOptionsImpl;

import java.io.Serializable;

public class SchedulerJobInstanceFindOptionsImpl extends BaseFindOptionsImpl implements ISchedulerJobInstanceFindOptions, Cloneable, Serializable {

	private Id jobId;
	private String category;
	/**
	 * Defaults to false, so unless it is set the filter is for instances that were not run
	 * manually.
	 */
	private boolean isManual=  false;
	
	@Override
	public Id getJobId() {
		return this.jobId;
	}

	@Override
	public void setJobId(Id jobId) {
		this.jobId  = jobId;
	}

	@Override
	public String getCategory() {
		return this.category;
	}

	@Override
	public void setCategory(String category) {
	    this.category  = category;
	}
	@Override
	public boolean getIsManual() {
		return this.isManual;
	}

	@Override
	public void setIsManual(boolean isManual) {
	    this.isManual  = isManual;
	}

	@Override
	protected void validateAttribute(Object attribute, boolean isSortAttribute) {
	}

	@Override
    public SchedulerJobInstanceFindOptionsImpl clone() {
		SchedulerJobInstanceFindOptionsImpl options = null;
        try {
            // The new instance has the runtime class and is filled by copyTo. If that fails, the
            // stack trace is printed and null is returned.
            options = getClass().newInstance();
            options = (SchedulerJobInstanceFindOptionsImpl)copyTo(options);
            } catch (Exception e) {
                e.printStackTrace();
        }
        return options;
    }

}
