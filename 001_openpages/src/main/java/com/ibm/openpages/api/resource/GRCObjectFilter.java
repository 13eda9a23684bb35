package com.ibm.openpages.api.resource;

import com.ibm.openpages.api.Check;
import com.ibm.openpages.api.configuration.IReportingPeriod;
import com.ibm.openpages.api.metadata.IFieldDefinition;
import com.ibm.openpages.api.service.local.configuration.CurrentReportingPeriodImpl;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Options for fetching a GRC Object: the reporting period, the fields to return, associations to
 * follow, and extra data to load.
 */
public class GRCObjectFilter {

	/**
	 * Governing reporting period to use when populating the current fields
	 **/
	private IReportingPeriod reportingPeriod;
	/**
	 * Field Definitions to include in the result
	 **/
	private Set<IFieldDefinition> fieldFilters;

	/**
	 * The Association Filter to use on the object's parent/children associations.
	 */
	private AssociationFilter associationFilter;

	/**
	 * indicates orphan fields should be included
	 */
	private boolean includeOrphanFields = false;
	
	/**
	 * Indicates whether active workflows should be included
	 */
	private boolean includeActiveWorkflows = false;

	/**
	 * Indicates whether calculation status should be included
	 */
	private boolean includeCalcStatus = false;
	
	/**
	 * Indicates that the evaluation engine must be run before getting the field values.
	 */
	private boolean evalComputedFields = false;

	/**
	 * Constructor for GRCObjectFilter using the current reporting period.
	 * 
	 * */
	public GRCObjectFilter() {
		// The no-argument form uses the current reporting period. Its association filter starts at
		// NONE, so no parents or children are fetched.
		fieldFilters = new HashSet<IFieldDefinition>();
		associationFilter = new AssociationFilter();
		reportingPeriod = new CurrentReportingPeriodImpl();
	}

	/**
	 * Constructor for GRCObjectFilter using the given reporting period.
	 * 
	 * @param reportingPeriod - Governing Reporting Period to use when populating the fields
	 * 
	 */
	public GRCObjectFilter(IReportingPeriod reportingPeriod) {
		// Checked before any field is set, so a null period fails without leaving a partly built
		// filter.
		Check.checkNotNull(reportingPeriod, "reportingPeriod cannot be null.");
		this.reportingPeriod = reportingPeriod;
		this.fieldFilters = new HashSet<IFieldDefinition>();
		this.associationFilter = new AssociationFilter();
	}

	/**
	 * Indicates whether to fetch orphan fields
	 * @return true to fetch orphan fields
	 */
	public boolean getIncludeOrphanField() {
		// This getter pairs with setIncludeOrphanFields despite its singular name.
		return this.includeOrphanFields;
	}
	
	/**
	 * Sets wether orphan fields should be included
	 * @param includeOrphanFields true to include orphan fields
	 */
	public void setIncludeOrphanFields(boolean includeOrphanFields) {
		this.includeOrphanFields = includeOrphanFields;
	}
	
	/**
	 * Gets wether to fetch the active workflow ids from the GRC Object
	 * @return True If we should fetch them, false otherwise
	 */
	public boolean getIncludeActiveWorkflows() {
		return includeActiveWorkflows;
	}
	
	/**
	 * Sets whether to fetch the active workflow ids from the GRC Object
	 * @param includeActiveWorkflows value to be set
	 */
	public void setIncludeActiveWorkflows(boolean includeActiveWorkflows) {
		this.includeActiveWorkflows = includeActiveWorkflows;
	}
	
	/**
	 * Gets wether to fetch the calculation status
	 * @return True If we should fetch them, false otherwise
	 */	
	public boolean getIncludeCalcStatus() {
		return this.includeCalcStatus;
	}
	
	/**
	 * Sets whether to fetch the calculate status
	 * @param includeCalcStatus value to be set
	 */
	public void setIncludeCalcStatus(boolean includeCalcStatus) {
		this.includeCalcStatus = includeCalcStatus;
	}
	
	/**
	 * Gets whether to run the rule evaluation engine while fetching the GRC Object
	 * @return True If we should run it, false otherwise
	 */	
	public boolean getEvaluateComputedFields() {
		// False by default: computed fields are read as stored unless this is set.
		return this.evalComputedFields;
	}
	
	/**
	 * Sets whether to run the rule evaluation engine while fetching the GRC Object
	 * 
	 * @param evalComputedFields true to run the rule evaluation engine
	 */
	public void setEvaluateComputedFields(boolean evalComputedFields) {
		this.evalComputedFields = evalComputedFields;
	}

	/**
	 * Gets Governing Reporting Period for the Filter.
	 * @return IReportingPeriod
	 */
	public IReportingPeriod getReportingPeriod() {
		return this.reportingPeriod;
	}

	/**
	 * Sets Governing Reporting Period for the Filter
	 * 
	 * @param reportingPeriod
	 *            (IReportingPeriod)
	 */
	public void setReportingPeriod(IReportingPeriod reportingPeriod) {
		Check.checkNotNull(reportingPeriod, "reportingPeriod cannot be null.");
		this.reportingPeriod = reportingPeriod;
	}

	/**
	 * Gets Field Definition for the ObjectFilter
	 * @return the filter
	 */
	public Set<IFieldDefinition> getFieldFilters() {
		// Returns the live set; adding to it changes which fields are fetched.
		return this.fieldFilters;
	}

	/**
	 * Sets which Fields to return from a query
	 * @param fieldDefinitions Field Definitions to be included in the result set
	 **/
	public void setFieldFilters(IFieldDefinition... fieldDefinitions) {
		Check.checkNotNull(fieldDefinitions, "fieldDefinitions cannot be null.");
		// Replaces the earlier selection. An empty call leaves the set empty.
		this.fieldFilters.clear();
		this.fieldFilters.addAll(Arrays.asList(fieldDefinitions));
	}

	/**
	 * Return the Association Tree Filter modify this version of the filter to
	 * restrict the set of GRC Objects requested.
	 * By default no Parents or Children GRC Objects are selected.
	 * @return AssociationFilter for the GRC object
	 */
	public AssociationFilter getAssociationFilter() {
		// There is no setter. Configure associations by changing the instance returned here, which
		// this filter owns.
		return this.associationFilter;
	}
}
