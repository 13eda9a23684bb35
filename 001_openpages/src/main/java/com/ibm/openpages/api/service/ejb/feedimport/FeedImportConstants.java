/*
 * Collects the constants shared by feed imports: the system user name, object type names, field
 * groups and fields for mandates, submandates and requirements, a log timestamp format, and dotted
 * keys for import emails and job messages. Unlike the per-feed classes, it writes the field names
 * out as literals rather than building them from the group constants.
 */
package com.ibm.openpages.api.service.ejb.feedimport;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class FeedImportConstants {
	
	//Constants
	public static final String HIDDEN_USER = "OPSystem";
	
	public static final String OBJECT_NAME_FIELD = "Name";
	public static final String RESOURCE_ID_FIELD = "Resource ID";
	public static final String DESCRIPTION_FIELD = "Description";
	
	public static final String SOX_BUS_ENTITY = "SOXBusEntity";
	
	/**
	 * The qualified field names further down repeat these group texts as literals, so renaming a
	 * group here does not change them.
	 */
	public static final String FLDGRP_OPSSMAND = "OPSS-Mand";
	public static final String FLDGRP_OPSSSUBMAND = "OPSS-SubMand";
	public static final String FLDGRP_OPSSREQ = "OPSS-Req";
	public static final String FLDGRP_RCMMAND = "RCM-Mand";
	public static final String FLDGRP_RCMSUBMAND = "RCM-SubMand";
	public static final String FLDGRP_RCMREQ = "RCM-Req";
	
	/**
	 * RegTrackConstants also declares REGEVENT_TYPE_NAME, with a different value, so refer to each
	 * through its class name; single static imports of both would clash.
	 */
	public static final String REGEVENT_TYPE_NAME = "RegEvent";
	public static final String REGULATORY_EVENT_TYPE_NAME = "RegulatoryEvent";
	public static final String MANDATE_TYPE_NAME = "Mandate";
	public static final String SUBMANDATE_TYPE_NAME = "Submandate";
	public static final String REQUIREMENT_TYPE_NAME = "Requirement";
	public static final String REQUIREMENT_VERSION_TYPE_NAME = "RequirementVersion";
	public static final String VENDOR_TYPE_NAME = "Vendor";
	
	public static final String MANDATE_CITATION_FIELD = "RCM-Mand:Citation";
	public static final String MANDATE_NAME_FIELD = "RCM-Mand:Title";
	public static final String MANDATE_OWNER_FIELD = "RCM-Mand:Owner";
	
	/**
	 * The title uses the OPSS-SubMand-DT group, which none of the group constants above covers,
	 * while citation and owner use RCM-SubMand.
	 */
	public static final String SUBMANDATE_NAME_FIELD = "OPSS-SubMand-DT:Title";
	public static final String SUBMANDATE_CITATION_FIELD = "RCM-SubMand:Citation";
	public static final String SUBMANDATE_OWNER_FIELD = "RCM-SubMand:Owner";
	
	public static final String REQUIREMENT_CITATION_FIELD = "RCM-Req:Citation";
	public static final String REQUIREMENT_OWNER_FIELD = "RCM-Req:Owner";
	public static final String REQUIREMENT_TITLE_FIELD = "RCM-Req:Title";
	
	/**
	 * The two labels differ, Effective Date for submandates and Effect Date for mandates, and each
	 * is its own literal.
	 */
	public static final String SUBMAND_EFFECTIVE_DATE = "OPSS-SubMand:Effective Date";
	public static final String MAND_EFFECTIVE_DATE = "OPSS-Mand:Effect Date";
	
	/**
	 * Content source fields are in the OPSS groups, not in the RCM groups used for citation, owner
	 * and title.
	 */
	public static final String MANDATE_CONTENT_SOURCE_FIELD = "OPSS-Mand:Content Source";
	public static final String SUBMANDATE_CONTENT_SOURCE_FIELD = "OPSS-SubMand:Content Source";
	public static final String REQUIREMENT_CONTENT_SOURCE_FIELD = "OPSS-Req:Content Source";
	
	/**
	 * The pattern prints year-month-day, then 24-hour time to the second, with no milliseconds or
	 * zone; this constructor uses the JVM default locale and time zone, and every caller shares
	 * this one instance.
	 */
	public static final DateFormat LOG_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	
	//Aurora Property
	public static final String AURORA_PROP_APP_URL = "application.url.path";
	
	
	//Localization Keys
	public static final String SUBJECT_KEY = "com.feedimport.email.template.import.subject";
	public static final String IMPORT_ERR_TEMPLATE_KEY = "com.feedimport.email.template.import.err.import";
	public static final String GENERIC_ERR_TEMPLATE_KEY = "com.feedimport.email.template.import.err.generic";
	public static final String GENERIC_IMPORT_ERR = "com.feedimport.email.template.import.err.msg";
	public static final String FIELD_STR_LIST_ERR = "com.feedimport.email.template.import.err.associate.search";
	public static final String ASSOCIATE_BY_FIELD_ERR = "com.feedimport.email.template.import.err.associate.associate";
	public static final String SAVE_OBJ_ERR = "com.feedimport.email.template.import.err.save";
	public static final String SET_REGSERIES_ERR = "com.feedimport.email.template.import.err.regseries";
	
	//Job messages
	public static final String KEY_EXCEPTION_SAVE_ERR = "com.openpages.job.feedimport.error.couldnotsave";
	public static final String KEY_MSG_NOTHING_NEW_TO_ADD = "com.openpages.job.feedimport.info.nothingnew";
	public static final String KEY_MSG_EXCEEDS_MAX_DATA_ASSETS_ALLOWED = "com.openpages.job.feedimport.info.exceedslimit";
	public static final String KEY_MSG_TOTAL_TO_PROCESS = "com.openpages.job.feedimport.info.totaltoprocess";
	public static final String KEY_MSG_TOTAL_TO_PROCESS_IN_BATCH = "com.openpages.job.feedimport.info.totaltoprocessinbatch";
	public static final String KEY_MSG_TOTAL_PROCESSED_SO_FAR = "com.openpages.job.feedimport.info.processedsofar";
	public static final String KEY_MSG_TOTALS_PER_TYPE = "com.openpages.job.feedimport.info.totalspertype";
	public static final String KEY_MSG_PROCESS_SUMMARY = "com.openpages.job.feedimport.info.processsummary";
	public static final String KEY_MSG_MISSING_RESOURCES = "com.openpages.job.feedimport.info.missingresources";
	public static final String KEY_MSG_MISSING_RESOURCES_ERROR = "com.openpages.job.feedimport.error.missingresources2";
	public static final String KEY_MSG_PROCESS_SUMMARY_ERROR = "com.openpages.job.feedimport.error.processsummary";
	public static final String KEY_MSG_CONFIGURATION = "com.openpages.job.feedimport.info.configuration";
	public static final String KEY_MSG_CONFIGURATION_BATCH_TOTALS = "com.openpages.job.feedimport.info.configuration.batch.totals";


}
