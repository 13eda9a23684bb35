/*
 * Gathers the fixed strings that the feed import shares: object type names, repository folder
 * paths, configuration setting paths and their descriptions, field system names, taxonomy labels,
 * and resource keys for email and error text. Most values join a prefix constant with a suffix, so
 * editing one prefix renames every name built from it. Every field is a public static final
 * String. All but the page URL at the end are compile-time constants, which Java copies into each
 * class that reads them, so those classes must be recompiled after an edit here.
 */
package com.ibm.openpages.api.service.ejb.feedimport;

import com.openpages.aurora.common.AuroraEnv;

public class TRRIConstants {
	/**
	 * These type names are plain strings. REGEVENT_TYPE_NAME is also the last segment of
	 * REGEVENT_PAGE_URL below, so renaming it changes that URL too.
	 */
	public static final String REGEVENT_TYPE_NAME = "TRRIRegEvent";
	public static final String REGSERIES_TYPE_NAME = "TRRIRegSeries";
	public static final String REGCHANGE_TYPE_NAME = "RegChange";

	public static final String REGTASK_TYPE_NAME = "RegTask";
	/**
	 * The status field and the "Completed" text form a field-and-value pair for task objects; the
	 * value is an exact string with no prefix.
	 */
	public static final String REGTASK_STATUS_FIELD = "OPSS-RegTask:Status";
	public static final String REGTASK_STATUS_VALUE_COMPLETED = "Completed";

	/**
	 * The folder path ends with a slash so a name can be appended without a separator.
	 * REGEVENTS_PARENT_FULLNAME resolves to "/Library/RCM/RegEvents/TRRIRegEvents/TRRIRegEvents",
	 * which is the folder name repeated under itself.
	 */
	public static final String TRRI_REGEVENT_PATH = "/Library/RCM/RegEvents/TRRIRegEvents/";
	public static final String REGEVENTS_PARENT_FULLNAME = TRRI_REGEVENT_PATH + "TRRIRegEvents";

	public static final String TRRI_REG_LIB_PATH = "/Library/RCM/RegLibrary/TRRIRegLibrary/";
	/**
	 * This uses the same pattern and resolves to
	 * "/Library/RCM/RegLibrary/TRRIRegLibrary/TRRIRegLibrary".
	 */
	public static final String REGLIB_PARENT_FULLNAME = TRRI_REG_LIB_PATH + "TRRIRegLibrary";

	/**
	 * The mandate and sub-mandate content source values are two separate constants with identical
	 * text; editing one leaves the other unchanged.
	 */
	public static final String MANDATE_CONTENT_SOURCE_TR_ENUM_VALUE_NAME = "Thomson Reuters";
	public static final String SUBMANDATE_CONTENT_SOURCE_TR_ENUM_VALUE_NAME = "Thomson Reuters";

	/**
	 * The applicability field name depends on the object type, an event or a change, while the two
	 * allowed values below are shared by both.
	 */
	public static final String REGEVENT_APPLICABILITY_FIELD = "RCM-TRRI-RegEv:Applicability";
	public static final String REGCHANGE_APPLICABILITY_FIELD = "RCM-RegChange:Applicability";
	public static final String APPLICABILITY_VALUE_APPLICABLE = "Applicable";
	public static final String APPLICABILITY_VALUE_INAPPLICABLE = "Inapplicable";

	/** Configuration paths **/
	public static final String TRRI_ROOT_PATH = "/OpenPages/Solutions/RCM/TRRI";

	/**
	 * TRRI_ROOT_PATH has no trailing slash, so each suffix starts with "/". For example,
	 * CLIENT_ID_PATH is "/OpenPages/Solutions/RCM/TRRI/API Client ID"; suffixes keep their spaces
	 * as written.
	 */
	public static final String CLIENT_ID_PATH = TRRI_ROOT_PATH + "/API Client ID";
	public static final String CLIENT_SECRET_PATH = TRRI_ROOT_PATH + "/API Client Secret";
	public static final String LOGIN_URL_PATH = TRRI_ROOT_PATH + "/API Login URL";
	public static final String RELATEDDOCS_URL_PATH = TRRI_ROOT_PATH + "/API Related Docs URL";
	public static final String SUMMARY_URL_PATH = TRRI_ROOT_PATH + "/API Client Summary";
	public static final String MANDATES_URL_PATH = TRRI_ROOT_PATH + "/API Mandates URL";
	public static final String DOCUMENT_COMPARE_URL_PATH = TRRI_ROOT_PATH + "/API Document Compare URL";

	/**
	 * The connection and scheduling setting paths use the same root as the API settings above, so
	 * every setting sits directly under one folder.
	 */
	public static final String HOST_PATH = TRRI_ROOT_PATH + "/Host";
	public static final String USERNAME_PATH = TRRI_ROOT_PATH + "/Username";
	public static final String PASSWORD_PATH = TRRI_ROOT_PATH + "/Password";
	public static final String DIRECTORY_PATH = TRRI_ROOT_PATH + "/Directory";
	public static final String PORT_PATH = TRRI_ROOT_PATH + "/Port";
	public static final String SCHEDULE_PATH = TRRI_ROOT_PATH + "/Schedule";
	/**
	 * IMPORT_REG_EVENTS and IMPORT_REG_LIBS lack the _PATH suffix in their Java names but are
	 * built the same way as the other setting paths.
	 */
	public static final String LOAD_OLD_FEEDS_PATH = TRRI_ROOT_PATH + "/Load Old Feeds";
	public static final String TAXONOMY_UPDATE_SUBSCRIBERS = TRRI_ROOT_PATH + "/Taxonomy Update Subscribers";
	public static final String IMPORT_REG_EVENTS = TRRI_ROOT_PATH + "/Load Regulatory Event";
	public static final String IMPORT_REG_LIBS = TRRI_ROOT_PATH + "/Load Regulatory Library";

	/**
	 * The descriptions pair with the settings above by name stem, for example HOST_DESC with
	 * HOST_PATH. No description constants exist for the URL settings.
	 */
	public static final String HOST_DESC = "The SFTP Host for Thomson Reuters Feeds";
	public static final String CLIENT_ID_DESC = "The SFTP ID for Thomson Reuters Feeds";
	public static final String CLIENT_SECRET_DESC = "The SFTP Secret for Thomson Reuters Feeds";
	public static final String USERNAME_DESC = "The SFTP Username for Thomson Reuters Feeds";
	public static final String PASSWORD_DESC = "The SFTP Password for Thomson Reuters Feeds";
	public static final String DIRECTORY_DESC = "The SFTP Directory for Thomson Reuters Feeds";
	public static final String PORT_DESC = "The SFTP Port for Thomson Reuters Feeds";
	public static final String SCHEDULE_DESC = "The import Schedule for Thomson Reuters Feeds";
	/**
	 * The subscriber description is named with the suffix _DSC rather than _DESC.
	 */
	public static final String TAXONOMY_UPDATE_SUBSCRIBERS_DSC = "List of users who will be notified if Thomson Reuters Regulatory Intelligence taxonomies are updated.";
	public static final String LOAD_OLD_FEEDS_DESC = "Alters import behavior so that feeds older than the last import are imported";
	public static final String IMPORT_REG_EVENTS_DESC = "Enable/disable regulatory event import.";
	public static final String IMPORT_REG_LIBS_DESC = "Enable/disable regulatory library import.";

	/** Field system names **/
	public static final String RE_SYSTEM_NAME_PREFIX = "RCM-TRRI-RegEv:";
	/**
	 * Event fields take RE_SYSTEM_NAME_PREFIX ("RCM-TRRI-RegEv:") and series fields take this
	 * prefix, so every system name has the form group, colon, field.
	 */
	public static final String RS_SYSTEM_NAME_PREFIX = "RCM-TRRI-Series:";

	public static final String TAXONOMY_NAME = "RCM-TRRI-Taxonomy";
	/**
	 * TAXONOMY_NAME_PREFIX adds the colon, which gives names such as "RCM-TRRI-Taxonomy:Sector".
	 */
	public static final String TAXONOMY_NAME_PREFIX = TAXONOMY_NAME + ":";

	/**
	 * As an example, DOCUMENT_ROOT_IDENTIFIER_SYSTEM_NAME is "RCM-TRRI-RegEv:TR Root Id". The
	 * suffixes are short forms such as EffDate, CompDate and CommDate, not the constant names.
	 */
	public static final String DOCUMENT_ROOT_IDENTIFIER_SYSTEM_NAME = RE_SYSTEM_NAME_PREFIX + "TR Root Id";
	public static final String DOCUMENT_VERSION_IDENTIFIER_SYSTEM_NAME = RE_SYSTEM_NAME_PREFIX + "TR Version Id";
	public static final String EFFECTIVE_DATE_SYSTEM_NAME = RE_SYSTEM_NAME_PREFIX + "EffDate";
	public static final String COMPLIANCE_DATE_SYSTEM_NAME = RE_SYSTEM_NAME_PREFIX + "CompDate";
	public static final String COMMENT_DATE_SYSTEM_NAME = RE_SYSTEM_NAME_PREFIX + "CommDate";
	public static final String PUBLICATION_DATE_SYSTEM_NAME = RE_SYSTEM_NAME_PREFIX + "PubDate";
	public static final String FILING_DATE_SYSTEM_NAME = RE_SYSTEM_NAME_PREFIX + "FilingDate";

	/**
	 * These are the only names built on the series prefix, for example "RCM-TRRI-Series:TR Series
	 * Id".
	 */
	public static final String SERIES_ID_NAME = RS_SYSTEM_NAME_PREFIX + "TR Series Id";
	public static final String SERIES_NAME_NAME = RS_SYSTEM_NAME_PREFIX + "TR Series Name";

	public static final String TITLE_SYSTEM_NAME = RE_SYSTEM_NAME_PREFIX + "Title";
	public static final String SUMMARY_SYSTEM_NAME = RE_SYSTEM_NAME_PREFIX + "Summary";
	public static final String CITATION_SYSTEM_NAME = RE_SYSTEM_NAME_PREFIX + "Citation";
	public static final String EXTERNAL_LINK_SYSTEM_NAME = RE_SYSTEM_NAME_PREFIX + "Ext Link";
	public static final String PRODUCT_LINK_SYSTEM_NAME = RE_SYSTEM_NAME_PREFIX + "TR Link";

	/**
	 * Taxonomy field suffixes do not always match the labels under "Taxonomy types".
	 * ORGANIZATIONS_SYSTEM_NAME ends in "Issuer" while ORGANIZATIONS is "Organizations", and
	 * "ContentType" has no space where CONTENT_TYPE has one.
	 */
	public static final String SECTOR_SYSTEM_NAME = TAXONOMY_NAME_PREFIX + "Sector";
	public static final String THEMES_SYSTEM_NAME = TAXONOMY_NAME_PREFIX + "Themes";
	public static final String ORGANIZATIONS_SYSTEM_NAME= TAXONOMY_NAME_PREFIX + "Issuer";
	public static final String GEOGRAPHY_SYSTEM_NAME= TAXONOMY_NAME_PREFIX + "Geography";
	public static final String CONTENT_TYPE_SYSTEM_NAME= TAXONOMY_NAME_PREFIX + "ContentType";

	/**
	 * The event feed id suffix is "Feed ID", with a capital D, while the shared field below uses
	 * "Feed Id".
	 */
	public static final String FEED_SYSTEM_NAME = RE_SYSTEM_NAME_PREFIX + "Feed";
	public static final String FEED_ID_SYSTEM_NAME = RE_SYSTEM_NAME_PREFIX + "Feed ID";

	public static final String AFFECTEDDOCS_SYSTEM_NAME = RE_SYSTEM_NAME_PREFIX + "Affected";
	public static final String BREACHEDDOCS_SYSTEM_NAME = RE_SYSTEM_NAME_PREFIX + "Breached";
	public static final String INTERPRETEDDOCS_SYSTEM_NAME = RE_SYSTEM_NAME_PREFIX + "Interpreted";
	public static final String RELATEDDOCS_SYSTEM_NAME = RE_SYSTEM_NAME_PREFIX + "Related";

	/** Taxonomy types **/
	public static final String SECTOR = "Sector";
	/**
	 * These labels carry no group prefix and are separate strings from the taxonomy system names
	 * above.
	 */
	public static final String THEMES = "Themes";
	public static final String ORGANIZATIONS = "Organizations";
	public static final String GEOGRAPHY = "Geography";
	public static final String CONTENT_TYPE = "Content Type";

	/** Link product values **/
	public static final String LINK_PRODUCT_NA = "NA";
	/**
	 * These are short code values kept as strings, not booleans.
	 */
	public static final String LINK_PRODUCT_TRRI = "TRRI";

	/** Shorthand values **/
	public static final String SHORTHAND_YES = "Y";
	public static final String SHORTHAND_NO = "N";

	/**
	 * These event fields continue the RE_SYSTEM_NAME_PREFIX pattern, again with compact suffixes
	 * such as "ExecDate" and "DataCaptureDate".
	 */
	public static final String SOURCE_IDENTIFIER_SYSTEM_NAME = RE_SYSTEM_NAME_PREFIX + "SrcId";
	public static final String BREADCRUMB_TRAIL_SYSTEM_NAME = RE_SYSTEM_NAME_PREFIX + "BreadcrumbTrail";

	public static final String ENACTED_DATE_SYSTEM_NAME = RE_SYSTEM_NAME_PREFIX + "EnactedDate";
	public static final String APPROVAL_DATE_SYSTEM_NAME = RE_SYSTEM_NAME_PREFIX + "ApprovalDate";
	public static final String DOCUMENT_DATE_SYSTEM_NAME = RE_SYSTEM_NAME_PREFIX + "DocDate";
	public static final String EXPIRATION_DATE_SYSTEM_NAME = RE_SYSTEM_NAME_PREFIX + "ExpDate";
	public static final String ADOPTED_DATE_SYSTEM_NAME = RE_SYSTEM_NAME_PREFIX + "AdoptedDate";
	public static final String EXPECTED_FUTURE_DATE_SYSTEM_NAME = RE_SYSTEM_NAME_PREFIX + "ExpFutureDate";
	public static final String TR_PUBLICATION_DATE_SYSTEM_NAME = RE_SYSTEM_NAME_PREFIX + "TRPubDate";
	public static final String FILE_NAME_SYSTEM_NAME = RE_SYSTEM_NAME_PREFIX + "FileName";
	public static final String EXECUTION_DATE_SYSTEM_NAME = RE_SYSTEM_NAME_PREFIX + "ExecDate";
	public static final String DATA_CAPTURE_DATE_SYSTEM_NAME = RE_SYSTEM_NAME_PREFIX + "DataCaptureDate";

	/**
	 * Shared fields use their own group prefix with spaced suffixes. Several of them mirror event
	 * fields under a different spelling: "RCM-TRRI-Shared:Exec Date" against
	 * "RCM-TRRI-RegEv:ExecDate", and "Src Id" against "SrcId". The two names for one concept are
	 * therefore different strings and cannot be swapped for each other.
	 */
	public static final String RCM_TRRI_SHARED = "RCM-TRRI-Shared:";
	public static final String SHARED_FILE_NAME_FIELD = RCM_TRRI_SHARED + "File Name";
	public static final String SHARED_FEED_FIELD = RCM_TRRI_SHARED + "Feed";
	public static final String SHARED_FEED_ID_FIELD = RCM_TRRI_SHARED + "Feed Id";
	public static final String SHARED_EXEC_DATE_FIELD = RCM_TRRI_SHARED + "Exec Date";
	public static final String SHARED_DATA_CAPTURE_DATE_FIELD = RCM_TRRI_SHARED + "Data Capture Date";
	public static final String SHARED_VERSION_ID_FIELD = RCM_TRRI_SHARED + "TR Version Id";
	public static final String SHARED_BREADCRUMBTRAIL_FIELD = RCM_TRRI_SHARED + "Breadcrumb Trail";
	public static final String SHARED_TR_LINK_FIELD = RCM_TRRI_SHARED + "TR Link";
	public static final String SHARED_PUBDATE_FIELD = RCM_TRRI_SHARED + "Pub Date";
	public static final String SHARED_TR_PUBDATE_FIELD = RCM_TRRI_SHARED + "TR Pub Date";
	public static final String SHARED_TR_ROOT_ID_FIELD = RCM_TRRI_SHARED + "TR Root Id";
	public static final String SHARED_SRCID_FIELD = RCM_TRRI_SHARED + "Src Id";

	/** Taxonomy hierarchy values **/
	public static final String CANADA_ID = "ID4E1ECB0459011E3A899B08B7B2FF604";
	/**
	 * These are fixed identifiers for country-level and federal-level nodes in the geography
	 * taxonomy. They are literal strings and are not derived from anything in this class.
	 */
	public static final String CANADA_FEDERAL_ID = "I4B9C4250522B11E3990BC9A3753D07A9";
	public static final String USA_ID = "ID4E56F20459011E3A899B08B7B2FF604";
	public static final String USA_FEDERAL_ID = "I4BA0FD40522B11E3990BC9A3753D07A9";

	/** JSON Fields **/
	public static final String LASTIMPORT_JSONFIELD = "lastImport";
	/**
	 * These are two separate JSON property names, one for the feed import marker and one for the
	 * taxonomy import marker.
	 */
	public static final String TAXONONMY_LASTIMPORT_JSONFIELD = "taxonomyLastImport";

	/** Email templates resource keys **/
	public static final String SUBJECT_KEY = "com.trri.email.template.import.subject";
	/**
	 * The email template keys share the prefix "com.trri.email.template.import.", and the two
	 * error templates add "err.import" and "err.generic".
	 */
	public static final String IMPORT_ERR_TEMPLATE_KEY = "com.trri.email.template.import.err.import";
	public static final String GENERIC_ERR_TEMPLATE_KEY = "com.trri.email.template.import.err.generic";

	/** Resource keys **/
	public static final String PARSING_XML_ERR = "com.trri.email.template.import.err.parsing";
	/**
	 * Most message keys share the prefix "com.trri.email.template.import.err.". The exceptions are
	 * GET_SUBMANDATE_TEXT_ERR and its redline counterpart, which use
	 * "com.openpages.trri.error.api.", and OBJECT_IMPORT_TYPE, which sits under "objectchange"
	 * instead of "err".
	 */
	public static final String GENERIC_IMPORT_ERR = "com.trri.email.template.import.err.msg";
	public static final String SERVER_UNAVAILABLE_ERR = "com.trri.email.template.import.err.unavailable.server";
	public static final String SFTP_AUTH_ERR = "com.trri.email.template.import.err.auth";
	public static final String DIRECTORY_UNAVAILABLE_ERR = "com.trri.email.template.import.err.unavailable.directory";
	public static final String PERMISSION_ERR = "com.trri.email.template.import.err.permission";
	public static final String FIELD_STR_LIST_ERR = "com.trri.email.template.import.err.associate.search";
	public static final String DOC_ROOT_ID_LIST_ERR = "com.trri.email.template.import.err.doc_root_id";
	public static final String ASSOCIATE_BY_FIELD_ERR = "com.trri.email.template.import.err.associate.associate";
	public static final String ASSOCIATE_BY_DOC_ROOT_ID_ERR = "com.trri.email.template.import.err.associatedocrootid";
	public static final String RELATED_DOC_ERR = "com.trri.email.template.import.err.relateddocuments";
	/**
	 * This key extends the RELATED_DOC_ERR key with ".invalid.count".
	 */
	public static final String RELATED_DOC_ERR_INVALID_COUNT = "com.trri.email.template.import.err.relateddocuments.invalid.count";
	public static final String SET_REGSERIES_ERR = "com.trri.email.template.import.err.regseries";
	public static final String SAVE_OBJ_ERR = "com.trri.email.template.import.err.save";
	public static final String FETCH_MANDATES_ERR = "com.trri.email.template.import.err.fetchmandates";
	public static final String GET_SUBMANDATE_TEXT_ERR = "com.openpages.trri.error.api.getsubmandatetext";
	public static final String GET_SUBMANDATE_TEXT_REDLINE_ERR = "com.openpages.trri.error.api.getsubmandatetextredline";
	public static final String OBJECT_IMPORT_TYPE = "com.trri.email.template.import.objectchange.importtype";

	public static final String THOMSON_REUTERS_REGULATORY_INTELLIGENCE = "Thomson Reuters Regulatory Intelligence";
	/**
	 * This is the one value that calls a method, so it is not a compile-time constant. It is
	 * evaluated once, when the class is initialized, and later changes to the property are not
	 * reflected. For example, a property value of "/op" yields
	 * "/op/app/jspview/react/grc/grid/TRRIRegEvent".
	 */
	public static final String REGEVENT_PAGE_URL = AuroraEnv.getProperty("application.url.path") +
			"/app/jspview/react/grc/grid/" + REGEVENT_TYPE_NAME;
}
