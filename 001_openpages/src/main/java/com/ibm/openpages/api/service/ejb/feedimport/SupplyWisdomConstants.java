package com.ibm.openpages.api.service.ejb.feedimport;

import com.openpages.aurora.common.AuroraEnv;

/**
 * Constants specific to the SupplyWisdom Feed.
 */
public class SupplyWisdomConstants
{
    /**
     * Folder path for the SupplyWisdom root.
     */
    public static final String SUPPLYWISDOM_ROOT_PATH = "/OpenPages/Solutions/Supply Wisdom";

    /**
     * Path to SupplyWisdom Feed Update Subscribers
     */
    public static final String SUPPLYWISDOM_UPDATE_SUBSCRIBERS = "/OpenPages/Solutions/Supply Wisdom/Feed Update Subscribers";
    /*
     * Folder path for SupplyWisdom Load Old Feeds
     */
    public static final String SUPPLYWISDOM_LOAD_OLD_FEEDS_PATH = "/OpenPages/Solutions/Supply Wisdom/Load Old Alerts";

    /**
     * Name of config field containing the SupplyWisdom url host
     */
    public static final String HOST_URL_FLDNAME = "Host";

    /**
     * Name of config field containing the SupplyWisdom api token
     */
    public static final String API_TOKEN_FLDNAME = "Token";

    /**
     * Name of config field containing the SupplyWisdom api user name
     */
    public static final String API_USERNAME_FLDNAME = "UserName";

    /**
     * Name of config field containing the SupplyWisdom api password
     */
    public static final String API_PASSWORD_FLDNAME = "Password";

    /**
     * Name of config field containing if importing vendors
     */
    public static final String IMPORT_VENDORS = "Import Vendors";

    /**
     * Name of config field containing if importing locations
     */
    public static final String IMPORT_LOCATIONS = "Import Locations";

    /**
     * Name of config field containing if importing alerts
     */
    public static final String IMPORT_ALERTS = "Import Alerts";

    /**
     * Name of config field containing the max number of days of alerts to get
     */
    public static final String MAX_DAYS_OF_ALERS_TO_GET_FLDNAME = "Max Days Of Alerts To Get";

    /**
     * Name used for source attribution
     */
    public static final String SUPPLYWISDOM = "SupplyWisdom";

    /**
     * Vendor object type's name
     */
    public static final String VENDOR_TYPE_NAME = "Vendor";

    /**
     * Location object type's name
     */
    public static final String LOCATION_TYPE_NAME = "Location";

    /**
     * Alert object type's name
     */
    public static final String BCEVENT_TYPE_NAME = "BCEvent";

    /**
     * SupplyWisdom Parent Alert object type's name
     */
    public static final String SUPPLYWISDOM_PARENT_ALERT_TYPE_NAME = "SupplyWisdomParentAlert";

    /**
     * Vendor object type url
     */
    public static final String SUPPLYWISDOM_VENDOR_PAGE_URL = AuroraEnv.getProperty("application.url.path") + "/app/jspview/react/grc/grid/" + VENDOR_TYPE_NAME;

    /**
     * Location object type url
     */
    public static final String SUPPLYWISDOM_LOCATION_PAGE_URL = AuroraEnv.getProperty("application.url.path") + "/app/jspview/react/grc/grid/" + LOCATION_TYPE_NAME;

    /**
     * Alert object type url
     */
    public static final String SUPPLYWISDOM_ALERT_PAGE_URL = AuroraEnv.getProperty("application.url.path") + "/app/jspview/react/grc/grid/" + BCEVENT_TYPE_NAME;

    /**
     * Path name of the SupplyWisdom library folder
     */
    public static final String SUPPLYWISDOM_LIBRARY_PATH = "/Library/SupplyWisdom/";

    /**
     * Parent folder object name of the SupplyWisdom library.
     */
    public static final String SUPPLYWISDOM_PARENT_FULLNAME = SUPPLYWISDOM_LIBRARY_PATH + SUPPLYWISDOM;

    /**
     * VRM Field Group.
     */
    public static final String OPSS_VRM_FLDGRP = "OPSS-VRM";

    /**
     * Name for VRM Field: AdditionalDetails
     */
    public static final String SUPPLYWISDOM_FLD_ADDITIONALDETAILS = OPSS_VRM_FLDGRP + ":Additional Details";

    /**
     * Name for VRM Field: Headquarters
     */
    public static final String SUPPLYWISDOM_FLD_HEADQUARTERS = OPSS_VRM_FLDGRP + ":Headquarters";

    /**
     * Name for VRM Field: Main Website
     */
    public static final String SUPPLYWISDOM_FLD_MAINWEBSITE = OPSS_VRM_FLDGRP + ":Main Website";

    /**
     * Location/address Field Group.
     */
    public static final String OPSS_LOC_FLDGRP = "OPSS-Loc";

    /**
     * Name for Location Field: Location Type
     */
    public static final String LOCATION_FLD_LOCATION_TYPE = OPSS_LOC_FLDGRP + ":Location Type";

    /**
     * Name for Location Field: City
     */
    public static final String LOCATION_FLD_CITY = OPSS_LOC_FLDGRP + ":City";

    /**
     * Name for Location Field: Country
     */
    public static final String LOCATION_FLD_COUNTRY = OPSS_LOC_FLDGRP + ":Country";

    /**
     * SupplyWisdom Target Field Group.
     */
    public static final String OPSS_SUPPLYWISDOM_TARGET_FLDGRP = "OPSS-SupplyWisdom-Target";

    /**
     * Name for SupplyWisdom Target Field: Target ID
     */
    public static final String SUPPLYWISDOM_TARGET_FLD_TARGET_ID = OPSS_SUPPLYWISDOM_TARGET_FLDGRP + ":Target ID";

    /**
     * Name for SupplyWisdom Target Field: SWName
     */
    public static final String SUPPLYWISDOM_FLD_SWNAME = OPSS_SUPPLYWISDOM_TARGET_FLDGRP + ":SWName";

    /**
     * Name for SupplyWisdom Target Field: SWDescription
     */
    public static final String SUPPLYWISDOM_FLD_DESCRIPTION = OPSS_SUPPLYWISDOM_TARGET_FLDGRP + ":SWDescription";

    /**
     * Name for SupplyWisdom Target Field: Additional Info
     */
    public static final String SUPPLYWISDOM_FLD_ADDITIONAL_INFO = OPSS_SUPPLYWISDOM_TARGET_FLDGRP + ":AdditionalInfo";

    /**
     * Name for SupplyWisdom Target Field: Link To SW
     */
    public static final String SUPPLYWISDOM_FLD_LINK_TO_SW = OPSS_SUPPLYWISDOM_TARGET_FLDGRP + ":LinkToSW";

    /**
     * SupplyWisdom Alert Field Group.
     */
    public static final String OPSS_SUPPLYWISDOM_ALERT_FLDGRP = "OPSS-SupplyWisdom-Alert";

    /**
     * Name for SupplyWisdom Alert Field: Alert ID
     */
    public static final String SUPPLYWISDOM_FLD_ALERT_ID = OPSS_SUPPLYWISDOM_ALERT_FLDGRP + ":Alert ID";

    /**
     * Name for SupplyWisdom Field: Title
     */
    public static final String SUPPLYWISDOM_FLD_TITLE = OPSS_SUPPLYWISDOM_ALERT_FLDGRP + ":Title";

    /**
     * Name for SupplyWisdom Field: Content;
     */
    public static final String SUPPLYWISDOM_FLD_CONTENT = OPSS_SUPPLYWISDOM_ALERT_FLDGRP + ":Content";

    /**
     * Name for SupplyWisdom Field: Take aways;
     */
    public static final String SUPPLYWISDOM_FLD_TAKEAWAYS = OPSS_SUPPLYWISDOM_ALERT_FLDGRP + ":TakeAways";

    /**
     * Name for SupplyWisdom Field: Severity;
     */
    public static final String SUPPLYWISDOM_FLD_SEVERITY = OPSS_SUPPLYWISDOM_ALERT_FLDGRP + ":Severity";

    /**
     * Name for SupplyWisdom Field: Source
     */
    public static final String SUPPLYWISDOM_FLD_SOURCE = OPSS_SUPPLYWISDOM_ALERT_FLDGRP + ":Source";

    /**
     * Name for SupplyWisdom Field: Period Quarter
     */
    public static final String SUPPLYWISDOM_FLD_PERIOD_QUARTER = OPSS_SUPPLYWISDOM_ALERT_FLDGRP + ":Period Quarter";

    /**
     * Name for SupplyWisdom Field: Period Year
     */
    public static final String SUPPLYWISDOM_FLD_PERIOD_YEAR = OPSS_SUPPLYWISDOM_ALERT_FLDGRP + ":Period Year";

    /**
     * Name for SupplyWisdom Field: Alert Date
     */
    public static final String SUPPLYWISDOM_FLD_ALERT_DATE = OPSS_SUPPLYWISDOM_ALERT_FLDGRP + ":Alert Date";

    /**
     * Translation Name for SupplyWisdom Field: Event Type
     */
    public static final String SUPPLYWISDOM_FLD_EVENT_TYPE_NAME = "Event Type";

    /**
     * Name for SupplyWisdom Field: Event Type
     */
    public static final String SUPPLYWISDOM_FLD_EVENT_TYPE = OPSS_SUPPLYWISDOM_ALERT_FLDGRP + ":Event Type";

    /**
     * Translation Name for SupplyWisdom Field: Risk Domain
     */
    public static final String SUPPLYWISDOM_FLD_RISK_DOMAIN_NAME = "Risk Domain";

    /**
     * Name for SupplyWisdom Field: Risk Domain
     */
    public static final String SUPPLYWISDOM_FLD_RISK_DOMAIN = OPSS_SUPPLYWISDOM_ALERT_FLDGRP + ":Risk Domain";

    /**
     * SupplyWisdom Field Group.
     */
    public static final String OPSS_SUPPLYWISDOM_FLDGRP = "OPSS-SupplyWisdom";

    /**
     * Base for SupplyWisdom fields
     */
    public static final String OPSS_SUPPLWISDOM_FIELD_PREFIX = OPSS_SUPPLYWISDOM_FLDGRP + ":";

    /**
     * Name for SupplyWisdom Field: Risk Parameter ID
     */
    public static final String SUPPLYWISDOM_FLD_RISK_PARAMETER_ID = OPSS_SUPPLYWISDOM_FLDGRP + ":Risk Parameter ID";

    /**
     * Name for SupplyWisdom Field: Risk Name
     */
    public static final String SUPPLYWISDOM_FLD_RISKNAME = OPSS_SUPPLYWISDOM_FLDGRP + ":Risk Name";

    /**
     * Name for SupplyWisdom Field: Import Date
     */
    public static final String SUPPLYWISDOM_FLD_IMPORTDATE = OPSS_SUPPLYWISDOM_FLDGRP + ":Import Date";

    /**
     * Name for SupplyWisdom Field: Units
     */
    public static final String SUPPLYWISDOM_FLD_UNITS = OPSS_SUPPLYWISDOM_FLDGRP + ":Units";

    /**
     * Name for SupplyWisdom Field: Current Quarter
     */
    public static final String SUPPLYWISDOM_FLD_CURRENTQUARTER = OPSS_SUPPLYWISDOM_FLDGRP + ":Current Quarter";

    /**
     * Name for SupplyWisdom Field: Previous Quarter
     */
    public static final String SUPPLYWISDOM_FLD_PREVIOUSQUARTER = OPSS_SUPPLYWISDOM_FLDGRP + ":Previous Quarter";

    /**
     * Name for SupplyWisdom Field: Previous Quarter 1
     */
    public static final String SUPPLYWISDOM_FLD_PREVIOUSQUARTER1 = OPSS_SUPPLYWISDOM_FLDGRP + ":Previous Quarter 1";

    /**
     * Name for SupplyWisdom Field: Previous Quarter 2
     */
    public static final String SUPPLYWISDOM_FLD_PREVIOUSQUARTER2 = OPSS_SUPPLYWISDOM_FLDGRP + ":Previous Quarter 2";

    /**
     * Name for SupplyWisdom Field: Previous Quarter 3
     */
    public static final String SUPPLYWISDOM_FLD_PREVIOUSQUARTER3 = OPSS_SUPPLYWISDOM_FLDGRP + ":Previous Quarter 3";

    /**
     * Name for SupplyWisdom Field: Target Type
     */
    public static final String SUPPLYWISDOM_FLD_TARGETTYPE = OPSS_SUPPLYWISDOM_FLDGRP + ":TargetType";

    /**
     * Name for SupplyWisdom Field: Target Id
     */
    public static final String SUPPLYWISDOM_FLD_TARGET_ID = OPSS_SUPPLYWISDOM_FLDGRP + ":Target ID";

    /**
     * API error message key for get targets
     */
    public static final String SUPPLYWISDOM_API_GET_TARGETS_ERR = "com.openpages.supplywisdom.error.api.gettargets";

    /**
     * API error message key for get parameters
     */
    public static final String SUPPLYWISDOM_API_GET_PARAMETERS_ERR = "com.openpages.supplywisdom.error.api.getparameters";

    /**
     * API error message key for get target profile data
     */
    public static final String SUPPLYWISDOM_API_GET_TARGET_PROFILE_DATA_ERR = "com.openpages.supplywisdom.error.api.gettargetprofiledata";

    /**
     * API error message key for get composite risk
     */
    public static final String SUPPLYWISDOM_API_GET_COMPOSITE_RISK_ERR = "com.openpages.supplywisdom.error.api.getcompositerisk";

    /**
     * API error message key for get alerts
     */
    public static final String SUPPLYWISDOM_API_GET_ALERTS_ERR = "com.openpages.supplywisdom.error.api.getalerts";

    /**
     * Import error message key for the target name search
     */
    public static final String SUPPLYWISDOM_TARGET_NAME_LIST_ERR = "com.supplywisdom.email.template.import.err.target_name_id_search";

    /**
     * Import error message key for the risk domain search
     */
    public static final String SUPPLYWISDOM_RISK_DOMAIN_LIST_ERR = "com.supplywisdom.email.template.import.err.risk_domain_search";

    /**
     * Import error message key for associating a target
     */
    public static final String SUPPLYWISDOM_ASSOCIATE_TARGET_ERR = "com.supplywisdom.email.template.import.err.associatetarget";

    /**
     * Import error message key for associating a risk domain
     */
    public static final String SUPPLYWISDOM_ASSOCIATE_RISK_DOMAIN_ERR = "com.supplywisdom.email.template.import.err.associateriskdomain";

    /**
     * API error message key for get alert details
     */
    public static final String SUPPLYWISDOM_API_GET_ALERT_DETAILS_ERR = "com.openpages.supplywisdom.error.api.getalertdetails";

    /**
     * string to translator which can be used to pass the strings quarter/year
     */
    public static final String SUPPLYWISDOM_QUARTER_YEAR_FORMAT_STRING = "com.openpages.supplywisdom.label.quarter_year_format";

    /*
     * Host used for all urls
     */
    public static final String SUPPLYWISDOM_API_HOST_URL = "https://app.supplywisdom.com";
}
