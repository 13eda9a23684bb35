package com.ibm.openpages.api.service.local.workflow;

/**
 * Workflow constant fields. Constants holds the config field names and types
 */
public class WFJobConstants {
	
	/**
	 * Each *_TYPE constant gives the data type of the matching config field name below.
	 */
	public static final String WF_JOB_CONF_FIELD_NAME_TYPE = "String";
	public static final String WF_JOB_CONF_FIELD_ASSETTYPE_TYPE = "String";
	public static final String WF_JOB_CONF_FIELD_NAME = "Workflow Name";
	public static final String WF_JOB_CONF_FIELD_ASSETTYPE = "Asset Type";
}
