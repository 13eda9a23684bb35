/*
 * Holds the constants for another feed import: settings paths under its root folder, job
 * configuration labels and descriptions, library and event folder paths with their custom type
 * names, and qualified field names for the event, series and taxonomy groups. Every member except
 * REGEVENT_PAGE_URL is a compile-time constant. That one is computed from a platform property
 * once, when the class is first initialized.
 */
package com.ibm.openpages.api.service.ejb.feedimport;

import com.openpages.aurora.common.AuroraEnv;

public class RegTrackConstants {

	// Constants
	public static final String REGTRACK_ROOT_PATH                       = "/OpenPages/Solutions/RCM/RegTrack";
	/**
	 * Each settings path joins the root and a label with one slash; Max Days To Get is a path
	 * here, whereas AscentConstants has it as a configuration field label.
	 */
	public static final String REGTRACK_TAXONOMY_UPDATE_SUBSCRIBERS     = REGTRACK_ROOT_PATH + '/' + "Taxonomy Update Subscribers";
	public static final String REGTRACK_LOAD_OLD_FEEDS_PATH             = REGTRACK_ROOT_PATH + '/' + "Load Old Feeds";
	public static final String REGTRACK_IMPORT_REG_EVENTS               = REGTRACK_ROOT_PATH + '/' + "Load Regulatory Event";
	public static final String REGTRACK_MAX_DAYS_TO_GET                 = REGTRACK_ROOT_PATH + '/' + "Max Days To Get";
	/**
	 * No quotes are included, and REGTRACK at the end holds the same text as a separate constant.
	 */
	public static final String REGTRACK_JOB_NAME                        = "Reg-Track";

	//Job Configuration field names
	public static final String HOST_URL_FLDNAME                         = "Host";
	public static final String CLIENT_KEY_FLDNAME                       = "Client Key";
	public static final String CLIENT_TOKEN_FLDNAME                     = "Client Token";
	public static final String CLIENT_SECRET_FLDNAME                    = "Client Secret";

	//Job Configuration field description
	public static final String SCHEDULE_DESC                            = "The import Schedule for Reg-Track Feeds";
	public static final String TAXONOMY_UPDATE_SUBSCRIBERS_DSC          = "List of users who will be notified if Reg-Track taxonomies are updated.";
	public static final String IMPORT_REG_EVENTS_DESC                   = "Enable/disable regulatory event import.";

	// Custom type names and paths
	public static final String REGTRACK_REG_PATH                        = "/Library/RCM/RegEvents/RegTrackRegEvents/";
	/**
	 * Both base paths end in a slash, so each parent full name repeats the last folder of its
	 * path.
	 */
	public static final String REGEVENTS_PARENT_FULLNAME                = REGTRACK_REG_PATH + "RegTrackRegEvents";
	public static final String REGTRACK_LIB_PATH                        = "/Library/RCM/RegLibrary/RegTrackRegLibrary/";
	public static final String REGLIB_PARENT_FULLNAME                   = REGTRACK_LIB_PATH + "RegTrackRegLibrary";
	/**
	 * Same identifier as FeedImportConstants.REGEVENT_TYPE_NAME but with a different value;
	 * REGEVENT_PAGE_URL ends with this one.
	 */
	public static final String REGEVENT_TYPE_NAME                       = "RegTrackRegEvent";
	public static final String REGSERIES_TYPE_NAME                      = "RegTrackRegSeries";

	// Field groups
	public static final String REGTRACK_FLDGRP_REGEV                    = "RCM-RegTrack-RegEv";
	public static final String REGTRACK_FLDGRP_REGSERIES                = "RCM-RegTrack-Series";
	public static final String REGTRACK_FLDGRP_SHARED                   = "RCM-RegTrack-Shared";
	public static final String REGTRACK_FLDGRP_TAXONOMY                 = "RCM-RegTrack-Taxonomy";
	public static final String REGTRACK_FLDGRP_REGEV_SUMMARY            = "RCM-RegTrack-RegEv-Summary";

	// Reg Series Field names
	public static final String REGTRACK_SERIES_ID_NAME                  = REGTRACK_FLDGRP_REGSERIES + ':' + "RegTrack Series Id";
	public static final String REGTRACK_SERIES_NAME_NAME                = REGTRACK_FLDGRP_REGSERIES + ':' + "RegTrack Series Name";

	// Reg Events Field names
	public static final String REGTRACK_FLD_CHANGETYPE                  = REGTRACK_FLDGRP_REGEV + ':' + "Change Type";
	public static final String REGTRACK_FLD_EFFECTIVEDATE               = REGTRACK_FLDGRP_REGEV + ':' + "EffectiveDate"; 
	public static final String REGTRACK_FLD_INTRODUCTIONLINE            = REGTRACK_FLDGRP_REGEV + ':' + "IntroductionLine";
	public static final String REGTRACK_FLD_LASTUPDATEDATE              = REGTRACK_FLDGRP_REGEV + ':' + "LastUpdateDate";
	public static final String REGTRACK_FLD_LINKTORULEID                = REGTRACK_FLDGRP_REGEV + ':' + "LinkToRuleId";
	public static final String REGTRACK_FLD_REFERENCE                   = REGTRACK_FLDGRP_REGEV + ':' + "Reference";
	public static final String REGTRACK_FLD_REPORTID                    = REGTRACK_FLDGRP_REGEV + ':' + "ReportId";
	public static final String REGTRACK_FLD_REPORTISSUE                 = REGTRACK_FLDGRP_REGEV + ':' + "ReportIssue";
	public static final String REGTRACK_FLD_RULEDATE                    = REGTRACK_FLDGRP_REGEV + ':' + "RuleDate";
	public static final String REGTRACK_FLD_RULEID                      = REGTRACK_FLDGRP_REGEV + ':' + "RuleId";
	public static final String REGTRACK_FLD_RULETYPE                    = REGTRACK_FLDGRP_REGEV + ':' + "RuleType";
	public static final String REGTRACK_FLD_SHORTTITLE                  = REGTRACK_FLDGRP_REGEV + ':' + "ShortTitle";
	/**
	 * The two summary fields use the summary group; every other event field, including External
	 * Link below, uses REGTRACK_FLDGRP_REGEV.
	 */
	public static final String REGTRACK_FLD_SUMMARY_CONTENT             = REGTRACK_FLDGRP_REGEV_SUMMARY + ':' + "Content";
	public static final String REGTRACK_FLD_SUMMARY_UPDATE              = REGTRACK_FLDGRP_REGEV_SUMMARY + ':' + "Update";
	public static final String REGTRACK_FLD_EXTERNAL_LINK               = REGTRACK_FLDGRP_REGEV + ':' + "External Link";

	// Taxonomy Constants
	public static final String REGTRACK_FLD_REGULATORS                  = REGTRACK_FLDGRP_TAXONOMY + ':' + "Regulators";
	public static final String REGTRACK_FLD_COUNTRIES                   = REGTRACK_FLDGRP_TAXONOMY + ':' + "Countries";
	public static final String REGTRACK_FLD_REGIONS                     = REGTRACK_FLDGRP_TAXONOMY + ':' + "Regions";
	public static final String REGTRACK_FLD_ENTITYTYPES                 = REGTRACK_FLDGRP_TAXONOMY + ':' + "Entity Types";
	public static final String REGTRACK_FLD_FUNCTIONS                   = REGTRACK_FLDGRP_TAXONOMY + ':' + "Functions";
	public static final String REGTRACK_FLD_PRODUCTS                    = REGTRACK_FLDGRP_TAXONOMY + ':' + "Products";
	public static final String REGTRACK_FLD_CATEGORY                    = REGTRACK_FLDGRP_TAXONOMY + ':' + "Category";
	public static final String REGTRACK_FLD_STATE                       = REGTRACK_FLDGRP_TAXONOMY + ':' + "State";
	
	//Object Change message Constants
	public static final String OBJECT_IMPORT_TYPE                       = "com.regtrack.email.template.import.objectchange.importtype";

	// Error message Constants
	public static final String INVALID_CITATION_STRING                  = "com.regtrack.email.template.import.err.invalid.citation.string";

	/**
	 * This value is built during class initialization, so a later change to the property is not
	 * seen. A property value X gives X/app/jspview/react/grc/grid/RegTrackRegEvent, and if the
	 * lookup returns null, Java concatenation puts the text null at the front. Because it is not a
	 * compile-time constant, readers get the current value without being recompiled.
	 */
	public static final String REGEVENT_PAGE_URL                        = AuroraEnv.getProperty( "application.url.path" ) + "/app/jspview/react/grc/grid/" + REGEVENT_TYPE_NAME;
	public static final String REGTRACK = "Reg-Track";
}
