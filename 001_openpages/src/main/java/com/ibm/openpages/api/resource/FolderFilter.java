/*
 * Carries the reporting period that a folder lookup is tied to. Both the constructor and the
 * setter pass the period through Check.checkNotNull before storing it.
 */
package com.ibm.openpages.api.resource;

import com.ibm.openpages.api.Check;
import com.ibm.openpages.api.configuration.IReportingPeriod;

public class FolderFilter {
	
	private IReportingPeriod reportingPeriod;
	
	public FolderFilter(IReportingPeriod reportingPeriod) {
		Check.checkNotNull(reportingPeriod, "reportingPeriod cannot be null.");
		this.reportingPeriod = reportingPeriod;
	}
	
	public IReportingPeriod getReportingPeriod() {
		return this.reportingPeriod;
	}
	
	public void setReportingPeriod(IReportingPeriod reportingPeriod) {
		Check.checkNotNull(reportingPeriod, "reportingPeriod cannot be null.");
		this.reportingPeriod = reportingPeriod;
	}
}
