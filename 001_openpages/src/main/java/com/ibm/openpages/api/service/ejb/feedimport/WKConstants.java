/*
 * Holds the string constants that the Wolters Kluwer feed import shares: configuration setting
 * paths and their descriptions, library folder locations, the object type name, field group names
 * and "group:field" field names, plus a few fixed text values. All values are compile-time
 * constants except REGEVENT_PAGE_URL, which reads an environment property once when the class is
 * first initialized. Since javac inlines compile-time constants into the classes that use them,
 * changing a value here needs those classes to be recompiled as well.
 */
package com.ibm.openpages.api.service.ejb.feedimport;

import com.openpages.aurora.common.AuroraEnv;

/**
 * Only static constants are declared here; the class carries no state and no methods.
 */
public class WKConstants {
	// opcfg paths
	public static final String WK_ROOT_PATH = "/OpenPages/Solutions/RCM/WK";
	/**
	 * Each setting path is built from WK_ROOT_PATH plus a slash and a name, so this one resolves
	 * to "/OpenPages/Solutions/RCM/WK/New Reg Change URL". Moving the root moves every path that
	 * is built from it.
	 */
	public static final String WK_REST_REG_CHANGE_URL = WK_ROOT_PATH + "/New Reg Change URL";
	public static final String WK_REST_LIB_URL = WK_ROOT_PATH + "/New Reg Lib URL";
	public static final String WK_REST_AUTH_URL = WK_ROOT_PATH + "/New Auth URL";
	/**
	 * These setting paths share the root with the REST URLs above, so any rename must keep the
	 * exact spelling and spaces of the names, because the paths are matched as whole strings.
	 */
	public static final String WK_API_TOKEN = WK_ROOT_PATH + "/Token";
	public static final String WK_API_DOCSOURCENAME = WK_ROOT_PATH + "/Doc Source Name";
	public static final String WK_API_SOURCESYSTEMCODE = WK_ROOT_PATH + "/Source System Code";
	public static final String WK_API_TRANSFORMCODE = WK_ROOT_PATH + "/Transform Code";
	/**
	 * Path of the setting whose description, WK_LOAD_OLD_FEEDS_DESC, says it makes feeds older
	 * than the last import get imported too.
	 */
	public static final String WK_LOAD_OLD_FEEDS_PATH = WK_ROOT_PATH + "/Load Old Feeds";
	public static final String WK_API_REST_CLIENT_ID = WK_ROOT_PATH + "/New Client ID";
	public static final String WK_API_REST_CLIENT_SECRET = WK_ROOT_PATH + "/New Client Secret";
	public static final String WK_API_REST_USER = WK_ROOT_PATH + "/New Username";
	public static final String WK_API_REST_PASSWORD = WK_ROOT_PATH + "/New Password";
	/**
	 * Path of the setting that WK_TAXONOMY_UPDATE_SUBSCRIBERS_DSC describes as the list of users
	 * to notify when taxonomies change.
	 */
	public static final String WK_TAXONOMY_UPDATE_SUBSCRIBERS = WK_ROOT_PATH + "/Taxonomy Update Subscribers";

	//flags to enable/disable the import of regulatory events/libraries
	public static final String WK_IMPORT_REG_EVENTS = WK_ROOT_PATH + "/Load Regulatory Event";
	/**
	 * Together with WK_IMPORT_REG_EVENTS, this is a switch that the descriptions below pair with
	 * enabling or disabling each kind of import.
	 */
	public static final String WK_IMPORT_REG_LIBS = WK_ROOT_PATH + "/Load Regulatory Library";
	/**
	 * Built from the same root as the other setting paths; it gives
	 * "/OpenPages/Solutions/RCM/WK/Max Days To Get".
	 */
	public static final String WK_MAX_DAYS_TO_GET = WK_ROOT_PATH + "/Max Days To Get";

	// library folder paths
	public static final String WK_REG_PATH = "/Library/RCM/RegEvents/WKRegEvents/";
	/**
	 * WK_REG_PATH ends with a slash, so plain concatenation gives
	 * "/Library/RCM/RegEvents/WKRegEvents/WKRegEvents", where the last segment repeats the folder
	 * name. Adding a separator here would double the slash.
	 */
	public static final String REGEVENTS_PARENT_FULLNAME = WK_REG_PATH + "WKRegEvents";
	/**
	 * Same pattern as the event folder: REGLIB_PARENT_FULLNAME becomes
	 * "/Library/RCM/RegLibrary/WKRegLibrary/WKRegLibrary".
	 */
	public static final String WK_LIB_PATH = "/Library/RCM/RegLibrary/WKRegLibrary/";
	public static final String REGLIB_PARENT_FULLNAME = WK_LIB_PATH + "WKRegLibrary";
	/**
	 * Object type name that REGEVENT_PAGE_URL also appends as its last path segment, so renaming
	 * it changes that URL too.
	 */
	public static final String REGEVENT_TYPE_NAME = "WKRegEvent";

	// field groups
	public static final String WK_FLDGRP_REGEV = "RCM-WK-RegEv";
	public static final String WK_FLDGRP_SHARED = "RCM-WK-Shared";
	public static final String WK_FLDGRP_TAXONOMY = "RCM-WK-Taxonomy";
	public static final String WK_FLDGRP_INSURANCE = "RCM-WK-Insurance";

	// regulatory event fields
	public static final String WK_FLD_AMENDED = "RCM-WK-RegEv:Amended";
	public static final String WK_FLD_AMENDEDFULL = "RCM-WK-RegEv:Amended Full";
	public static final String WK_FLD_ASCAT1NAME = "RCM-WK-RegEv:As Category 1 Name";
	public static final String WK_FLD_ASCAT2NAME = "RCM-WK-RegEv:As Category 2 Name";
	public static final String WK_FLD_ASCAT3NAME = "RCM-WK-RegEv:As Category 3 Name";
	public static final String WK_FLD_ASCAT1ID = "RCM-WK-RegEv:As Category 1 ID";
	public static final String WK_FLD_ASCAT2ID = "RCM-WK-RegEv:As Category 2 ID";
	public static final String WK_FLD_ASCAT3ID = "RCM-WK-RegEv:As Category 3 ID";
	public static final String WK_FLD_ASSOURCEID = "RCM-WK-RegEv:Authoritative Source ID";
	public static final String WK_FLD_ASSOURCENAME = "RCM-WK-RegEv:Authoritative Source Name";
	public static final String WK_FLD_CITATIONID = "RCM-WK-RegEv:Citation ID";
	public static final String WK_FLD_CITATIONNAME = "RCM-WK-RegEv:Citation Name";
	public static final String WK_FLD_COMMENTSDUEDATE = "RCM-WK-RegEv:Comments Due Date";
	public static final String WK_FLD_CONTENTDATETIME = "RCM-WK-RegEv:Content Date Time";
	public static final String WK_FLD_DELETED = "RCM-WK-RegEv:Deleted";
	public static final String WK_FLD_DOCID = "RCM-WK-RegEv:Document ID";
	public static final String WK_FLD_DOCLANGUAGE = "RCM-WK-RegEv:Document Language";
	public static final String WK_FLD_DOCLINK = "RCM-WK-RegEv:Document Link URL";
	public static final String WK_FLD_DOCNAME = "RCM-WK-RegEv:Document Name";
	public static final String WK_FLD_DOCPDFLINK = "RCM-WK-RegEv:Document PDF Link";
	public static final String WK_FLD_DOCTITLE = "RCM-WK-RegEv:Document Title";
	/**
	 * This name belongs to the RCM-WK-Taxonomy group even though it is listed among the regulatory
	 * event fields.
	 */
	public static final String WK_FLD_DOCTYPE = "RCM-WK-Taxonomy:Document Type";
	public static final String WK_FLD_EFFECTIVEDATE = "RCM-WK-RegEv:Effective Date";
	public static final String WK_FLD_EFFECTIVEDATETYPE = "RCM-WK-RegEv:Effective Date Type";
	public static final String WK_FLD_ERROR = "RCM-WK-RegEv:Error";
	public static final String WK_FLD_FILINGDATE = "RCM-WK-RegEv:Filing Date";
	/**
	 * Also a Taxonomy group field, like WK_FLD_DOCTYPE.
	 */
	public static final String WK_FLD_FILINGSTATUS = "RCM-WK-Taxonomy:Filing Status";
	public static final String WK_FLD_INTRODUCED = "RCM-WK-RegEv:Introduced";
	public static final String WK_FLD_INTRODUCEDFULL = "RCM-WK-RegEv:Introduced Full";
	public static final String WK_FLD_ITEMID = "RCM-WK-RegEv:Item ID";
	public static final String WK_FLD_MATERIALCHANGE = "RCM-WK-RegEv:Material Change";
	public static final String WK_FLD_MENTIONED = "RCM-WK-RegEv:Mentioned";
	public static final String WK_FLD_MENTIONEDFULL = "RCM-WK-RegEv:Mentioned Full";
	public static final String WK_FLD_NOTES = "RCM-WK-RegEv:Notes";
	public static final String WK_FLD_REFERENCED = "RCM-WK-RegEv:Referenced";
	public static final String WK_FLD_REFERENCEDFULL = "RCM-WK-RegEv:Referenced Full";
	public static final String WK_FLD_REGULATORLOADERID = "RCM-WK-RegEv:Regulator Loader ID";
	public static final String WK_FLD_RELEASEDATE = "RCM-WK-RegEv:Release Date";
	public static final String WK_FLD_REPEALED = "RCM-WK-RegEv:Repealed";
	public static final String WK_FLD_REPEALEDFULL = "RCM-WK-RegEv:Repealed Full";
	public static final String WK_FLD_SRNO = "RCM-WK-RegEv:SrNo";
	public static final String WK_FLD_SUMMARY = "RCM-WK-RegEv:Summary";
	public static final String WK_FLD_WEBNONWEB = "RCM-WK-RegEv:webNonweb";
	public static final String WK_FLD_WORKFLOWS = "RCM-WK-RegEv:Workflows";
	// field name suffix, without a field group
	public static final String WK_FLD_APPLICABILITY = ":Applicability";
	/**
	 * Taxonomy fields keyed to the same group; they are kept apart from the RegEv fields above
	 * because their prefix is RCM-WK-Taxonomy.
	 */
	public static final String WK_FLD_UPDATE_TYPE = "RCM-WK-Taxonomy:Update Type";
	public static final String WK_FLD_JURISDICTION_TYPE = "RCM-WK-Taxonomy:Jurisdiction";
	public static final String WK_FLD_INDUSTRY_TYPE = "RCM-WK-Taxonomy:Industry";
	public static final String WK_FLD_REGULATOR = "RCM-WK-Taxonomy:Regulator";
	public static final String WK_FLD_WK_SOURCE = "RCM-WK-Taxonomy:WK Source";
	
	// opcfg descriptions
	public static final String WK_REG_CHANGE_URL_DESC = "URL for Wolters Kluwer regulatory change updates";
	public static final String WK_LIB_URL_DESC = "URL for Wolters Kluwer regulatory library updates";
	public static final String WK_API_TOKEN_DESC = "API token used when fetching Wolters Kluwer updates";
	public static final String WK_API_DOCSOURCENAME_DESC = "The docSourceName parameter used when fetching regulatory change updates";
	public static final String WK_API_SOURCESYSTEMCODE_DESC = "The sourceSystemCode parameter used when fetching regulatory library updates";
	public static final String WK_API_TRANSFORMCODE_DESC = "The transformCode parameter used when fetching regulatory library updates";
	/**
	 * No setting path is declared in this class to go with this description.
	 */
	public static final String WK_SCHEDULE_DESC = "The import Schedule for Wolters Kluwer Feeds";
	public static final String WK_TAXONOMY_UPDATE_SUBSCRIBERS_DSC = "List of users who will be notified if Wolters Kluwer taxonomies are updated.";
	public static final String WK_LOAD_OLD_FEEDS_DESC = "Alters import behavior so that feeds older than the last import are imported";
	public static final String WK_IMPORT_REG_EVENTS_DESC = "Enable/disable regulatory event import.";
	public static final String WK_IMPORT_REG_LIBS_DESC = "Enable/disable regulatory library import.";
	/**
	 * There is no matching setting path in this class for this description either; its text names
	 * the value 'true' as the switch.
	 */
	public static final String WK_API_USE_REST_DESC = "Use WK's new REST API if set to 'true'";
	public static final String WK_API_AUTH_URL_DESC = "Authentication URL for the new REST API";
	public static final String WK_API_REG_CHANGE_URL_DESC = "Regulatory change updates URL for the new REST API";
	public static final String WK_API_REG_LIB_URL_DESC = "Regulatory library updates URL for the new REST API";
	/**
	 * The client secret and password descriptions pair with WK_API_REST_CLIENT_SECRET and
	 * WK_API_REST_PASSWORD, which are setting paths and not the values themselves.
	 */
	public static final String WK_API_CLIENT_ID_DESC = "Client ID for connecting to the new REST API";
	public static final String WK_API_CLIENT_SECRET_DESC = "Client secret for connecting to the new REST API";
	public static final String WK_API_USER_DESC = "Username for connecting to the new REST API";
	public static final String WK_API_PASSWORD_DESC = "Password for connecting to the new REST API";

	// wk rc shared fields
	public static final String CONTENT_DATE_TIME = "RCM-WK-Shared:Content Date Time";
	/**
	 * RC_RECORD_TYPE names the field, while RECORD_TYPE_AS and RECORD_TYPE_CITATION are the two
	 * text values declared for it here.
	 */
	public static final String RC_RECORD_TYPE = "RCM-WK-Shared:RC Record Type";
	public static final String RECORD_TYPE_AS = "AS";
	public static final String RECORD_TYPE_CITATION = "Citation";
	public static final String RC_DELETED = "RCM-WK-Shared:RC Deleted";
	public static final String AS_DESCRIPTION = "RCM-WK-Shared:AS Description";
	public static final String AS_CATEGORY_1_ID = "RCM-WK-Shared:AS Category 1 ID";
	public static final String AS_CATEGORY_1_NAME = "RCM-WK-Shared:AS Category 1 Name";
	public static final String AS_CATEGORY_2_ID = "RCM-WK-Shared:AS Category 2 ID";
	public static final String AS_CATEGORY_2_NAME = "RCM-WK-Shared:AS Category 2 Name";
	public static final String AS_CATEGORY_3_ID = "RCM-WK-Shared:AS Category 3 ID";
	public static final String AS_CATEGORY_3_NAME = "RCM-WK-Shared:AS Category 3 Name";
	public static final String AUTHORITATIVE_SOURCE_ID = "RCM-WK-Shared:Authoritative Source ID";
	public static final String AUTHORITATIVE_SOURCE_NAME = "RCM-WK-Shared:Authoritative Source Name";
	public static final String CITATION_ID = "RCM-WK-Shared:Citation ID";
	public static final String CITATION_NAME = "RCM-WK-Shared:Citation Name";
	public static final String CITATION_DESCRIPTION = "RCM-WK-Shared:Citation Description";
	public static final String COMMON_NAME = "RCM-WK-Shared:Common Name";
	public static final String CODIFY = "RCM-WK-Shared:Codify";
	public static final String PRIMARY_REFERENCE_ID = "RCM-WK-Shared:Primary Reference ID";
	public static final String PRIMARY_REFERENCE_URL = "RCM-WK-Shared:Primary Reference URL";
	public static final String SECONDARY_REFERENCE_ID = "RCM-WK-Shared:Secondary Reference ID";
	public static final String SECONDARY_REFERENCE_URL = "RCM-WK-Shared:Secondary Reference URL";
	public static final String SORT_ORDER = "RCM-WK-Shared:Sort Order";
	public static final String STATUS = "RCM-WK-Shared:Status";
	public static final String ORIGINATOR = "RCM-WK-Shared:Originator";
	public static final String ISSUER = "RCM-WK-Shared:Issuer";
	public static final String ISSUED_DATE = "RCM-WK-Shared:Issued Date";
	/**
	 * The mandate and submandate names hold the same text, "Wolters Kluwer", which is also the
	 * value of WOLTERS_KLEWER, so changing one of them does not change the others.
	 */
	public static final String MANDATE_CONTENT_SOURCE_WK_ENUM_VALUE_NAME = "Wolters Kluwer";
	public static final String SUBMANDATE_CONTENT_SOURCE_WK_ENUM_VALUE_NAME = "Wolters Kluwer";
	public static final String RESCINDED_DATE = "RCM-WK-Shared:Rescinded Date";
	/**
	 * The field name ends in the plural "AS Types", while the constant name is singular.
	 */
	public static final String AS_TYPE = "RCM-WK-Shared:AS Types";
	public static final String HISTORY = "RCM-WK-Shared:History";

	/**
	 * Further Taxonomy and Insurance group fields, mixed in one list; read the prefix of each
	 * value to know its group, not its place in the list.
	 */
	public static final String WK_FLD_BOOK_TYPE = "RCM-WK-Taxonomy:Book Type";
	public static final String WK_FLD_LINES_OF_BUSINESS = "RCM-WK-Taxonomy:Lines Of Business";
	public static final String WK_FLD_DATE_AMENDED = "RCM-WK-Insurance:Date Amended";
	public static final String WK_FLD_DATE_APPROVED_ADOPTED = "RCM-WK-Insurance:Date Approved Adopted";
	public static final String WK_FLD_DATE_NEW = "RCM-WK-Insurance:Date New";
	public static final String WK_FLD_DATE_READOPTED = "RCM-WK-Insurance:Date Readopted";
	public static final String WK_FLD_DATE_REPEALED = "RCM-WK-Insurance:Date Repealed";
	public static final String WK_FLD_DATE_WITHDRAWN = "RCM-WK-Insurance:Date Withdrawn";
	public static final String WK_FLD_ENACTMENT_PROBABILITY = "RCM-WK-Insurance:Enactment Probability";
	public static final String WK_FLD_FUNCTIONAL_AREAS = "RCM-WK-Taxonomy:Functional Areas";
	public static final String WK_FLD_PRODUCT = "RCM-WK-Taxonomy:Product";
	public static final String WK_FLD_PRODUCT_ELEMENT = "RCM-WK-Taxonomy:Product Element";
	public static final String WK_FLD_BUSINESS_SERVICES = "RCM-WK-Taxonomy:Business Services";
	public static final String WK_FLD_ENTITY = "RCM-WK-Taxonomy:Entity";
	public static final String WK_FLD_PARTY = "RCM-WK-Insurance:Party";
	public static final String WK_FLD_PRIORITY = "RCM-WK-Insurance:Priority";
	public static final String WK_FLD_RECOMMENDED_REQUIREMENTS = "RCM-WK-Insurance:Recommended Requirements";
	public static final String WK_FLD_TOPIC = "RCM-WK-Taxonomy:Topic";
	public static final String WK_FLD_DUE_DATES = "RCM-WK-Insurance:Due Dates";
	public static final String WK_FLD_SESSION = "RCM-WK-Insurance:Session";
	public static final String WK_FLD_SPONSOR = "RCM-WK-Insurance:Sponsor";
	public static final String WK_FLD_SUBJECT_CATEGORIES = "RCM-WK-Taxonomy:Subject Categories";
	public static final String WK_FLD_INDEX_TERMS = "RCM-WK-Insurance:Index Terms";
	public static final String WK_FLD_VERSION_DATE = "RCM-WK-Insurance:Version Date";
	/**
	 * INSOURCE_REGULATOR and WK_PROVIDER are short fixed values, not field names, so they carry no
	 * group prefix.
	 */
	public static final String INSOURCE_REGULATOR = "Insource";
	/**
	 * A dotted key, unlike the slash-separated setting paths above.
	 */
	public static final String OBJECT_IMPORT_TYPE = "com.wk.email.template.import.objectchange.importtype";
	/**
	 * Not a compile-time constant: the property is read once, when the class is initialized, and
	 * the string is fixed after that. It is the property value followed by
	 * "/app/jspview/react/grc/grid/WKRegEvent". If the property changes at runtime, this value
	 * does not follow it.
	 */
	public static final String REGEVENT_PAGE_URL = AuroraEnv.getProperty("application.url.path") + "/app/jspview/react/grc/grid/" + REGEVENT_TYPE_NAME;
	/**
	 * The same text as MANDATE_CONTENT_SOURCE_WK_ENUM_VALUE_NAME.
	 */
	public static final String WOLTERS_KLEWER = "Wolters Kluwer";
	public static final String WK_PROVIDER = "WK";

}
