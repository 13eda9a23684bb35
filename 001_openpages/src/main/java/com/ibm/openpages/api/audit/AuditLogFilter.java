package com.ibm.openpages.api.audit;

import com.ibm.openpages.api.Check;
import com.ibm.openpages.api.configuration.IReportingPeriod;
import com.ibm.openpages.api.metadata.IFieldDefinition;
import com.ibm.openpages.api.resource.AssociationFilter;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * <p>
 * This class is meant to be used as a filter when looking for Audit information for a given ResourceObject.
 * Only one of the date filter and the Reporting Period filter is active at a time: whichever was set
 * most recently is applied and the other one is switched off.
 * </p>
 *
 */
public class AuditLogFilter {
	
    /**
     * getFieldFilters returns this same set, and setFieldFilters empties and refills it in place,
     * so a set obtained earlier from the getter shows the later contents.
     */
    private Set<IFieldDefinition> fieldFilters = new HashSet<>();
    private AssociationFilter associationFilter = new AssociationFilter();
    private IReportingPeriod reportingPeriod = null;
    private Date startDate = null;
    private Date endDate = null;
    /**
     * Both flags start false, so a new filter applies neither date nor reporting-period filtering;
     * every setter turns one flag on and the other off.
     */
    private Boolean filterByDates = false;
    private Boolean filterByReportingPeriod = false;
	
	public IReportingPeriod getReportingPeriod() {
		return reportingPeriod;
	}

	/**
	 * Set the Reporting Period to be used as a filter when looking for Audit information.
	 * This turns on filtering by Reporting Period and turns off filtering by dates.
	 * 
	 * @param reportingPeriod the reporting period to filter audit records by.
	 */
	public void setReportingPeriod(IReportingPeriod reportingPeriod) {
		Check.checkNotNull(reportingPeriod,"reportingPeriod cannot be null.");
		this.reportingPeriod = reportingPeriod;
		// setReportingPeriod does not clear startDate or endDate, and the date setters do not
		// clear reportingPeriod, so the flags decide which values apply, not whether a value is
		// null.
		filterByReportingPeriod = true;
		filterByDates = false;
	}
	
	public Set<IFieldDefinition> getFieldFilters() {
		return fieldFilters;
	}

	/**
	 * Set the field filters to be used in the filter for the Audit Logs, replacing any previous ones.
	 * 
	 * @param fieldDefinitions the field definitions of the fields to filter by
	 */
	public void setFieldFilters(IFieldDefinition... fieldDefinitions) {
		Check.checkNotNull(fieldDefinitions,"fieldDefinitions cannot be null.");
		// Clearing first makes this a replacement rather than an addition; calling with no
		// arguments leaves the set empty.
		fieldFilters.clear();
		fieldFilters.addAll(Arrays.asList(fieldDefinitions));
	}
	
	public AssociationFilter getAssociationFilter() {
		return associationFilter;
	}

	public Date getStartDate() {
		return startDate;
	}

	/**
	 * Set the filterByDates boolean to true in order to apply date filters. If ReportingPeriod
	 * filters have been set previously the filterByReportingPeriod boolean will be set to false.
	 *
	 * @param startDate the date used to filter audit records by
	 */
	public void setStartDate(Date startDate) {
		Check.checkNotNull(startDate,"Starting Date cannot be null.");
		this.startDate = startDate;
		
		filterByReportingPeriod = false;
		// Setting only one date still turns date filtering on, with the other date null or left
		// from an earlier call.
		filterByDates = true;
	}

	public Date getEndDate() {
		return endDate;
	}

	/**
	 * Set the filterByDates boolean to true in order to apply date filters. If ReportingPeriod
	 * filters have been set previously the filterByReportingPeriod boolean will be set to false.
	 *
	 * @param endDate the date used to filter audit records (in combination with the startDate)
	 */
	public void setEndDate(Date endDate) {
		Check.checkNotNull(endDate,"Ending Date cannot be null.");
		this.endDate = endDate;
		
		filterByReportingPeriod = false;
		filterByDates = true;
	}

	public Boolean isFilterByDates() {
		return filterByDates;
	}

	public Boolean isFilterByReportingPeriod() {
		return filterByReportingPeriod;
	}
	
}
