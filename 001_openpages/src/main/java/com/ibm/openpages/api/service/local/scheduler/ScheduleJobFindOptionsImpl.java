/*
 * Collects the filters for looking up scheduled jobs: job id, name, category, job class, and
 * whether enabled and disabled jobs are included. By default only enabled jobs are included. The
 * rest of the find options come from BaseFindOptionsImpl. validateAttribute is overridden with an
 * empty body, so no attribute is rejected here. clone builds a new instance of the runtime class
 * and fills it through copyTo.
 */
package com.ibm.openpages.api.service.local.scheduler;

import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.scheduler.IScheduleJobFindOptions;
import com.ibm.openpages.api.service.local.rule.BaseFindOptionsImpl;

import java.io.Serializable;

public class ScheduleJobFindOptionsImpl extends BaseFindOptionsImpl implements IScheduleJobFindOptions, Cloneable, Serializable {

	private Id jobId;
	private String jobName;
	private String category;
	private String jobClass;
	/**
	 * These two fields back the IncludeDisabledJobs and IncludeEnabledJobs accessors despite their
	 * names; together they default to enabled only.
	 */
	private boolean includeDisabledRules=  false;
	private boolean includeEnabledRules= true;
	
	@Override
	public Id getJobId() {
		return this.jobId;
	}

	@Override
	public void setJobId(Id jobId) {
		this.jobId  = jobId;
	}

	@Override
	public String getJobName() {
		return this.jobName;
	}

	@Override
	public void setJobName(String jobName) {
	    this.jobName  = jobName;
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
	public String getJobClass() {
		return this.jobClass;
	}
	
	@Override
	public void setJobClass(String jobClass) {
	    this.jobClass  = jobClass;
	}

	@Override
	public Boolean getIncludeEnabledJobs() {
		return this.includeEnabledRules;
	}

	@Override
	public void setIncludeEnabledJobs(Boolean includeEnabledJobs) {
	    // The boxed Boolean is unboxed into a primitive field, so passing null throws
	    // NullPointerException.
	    this.includeEnabledRules  = includeEnabledJobs;
	}
	
	@Override
	public boolean getIncludeDisabledJobs() {
		return this.includeDisabledRules;
	}

	@Override
	public void setIncludeDisabledJobs(boolean includeDisabledJobs) {
	    this.includeDisabledRules  = includeDisabledJobs;
	}
	
	@Override
	protected void validateAttribute(Object attribute, boolean isSortAttribute) {
	}

	@Override
    public ScheduleJobFindOptionsImpl clone() {
        ScheduleJobFindOptionsImpl options = null;
        try {
            // Using getClass() means a subclass clones to its own type, provided it has a no-arg
            // constructor. If creating or copying fails, the stack trace is printed and null is
            // returned.
            options = getClass().newInstance();
            options = (ScheduleJobFindOptionsImpl)copyTo(options);
            } catch (Exception e) {
                e.printStackTrace();
        }
        return options;
    }

}
