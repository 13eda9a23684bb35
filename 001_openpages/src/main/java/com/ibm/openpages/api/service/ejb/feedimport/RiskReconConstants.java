package com.ibm.openpages.api.service.ejb.feedimport;

import com.openpages.aurora.common.AuroraEnv;

/**
 * Constants specific to the RiskRecon Feed.
 */
public class RiskReconConstants
{
    /**
     * Folder path for the RiskRecon root.
     */
    public static final String RISKRECON_ROOT_PATH = "/OpenPages/Solutions/TPRM/RiskRecon";

    /**
     * Folder Path For Update subscribers
     */
    public static final String RISKRECON_UPDATE_SUBSCRIBERS = "/OpenPages/Solutions/TPRM/RiskRecon/Feed Update Subscribers";


    /*
     * Folder Path for Load Old Data
     */
    public static final String RISKRECON_LOAD_OLD_DATA_PATH = "/OpenPages/Solutions/TPRM/RiskRecon/Load Old Data";
    /**
     * Name of config field containing the RiskRecon api host
     */
    public static final String API_HOST_FLDNAME = "Api Host";

    /**
     * Name of config field containing the RiskRecon api key
     */
    public static final String API_KEY_FLDNAME = "Api Key";

    /**
     * Name used for source attribution
     */
    public static final String RISKRECON = "RiskRecon";

    /**
     * Vendor object type's name.
     */
    public static final String VENDOR_TYPE_NAME = "Vendor";

    /**
     * RiskReconRatings object type's name.
     */
    public static final String RISKRECON_RATINGS_TYPE_NAME = "RiskReconRatings";

    /**
     * Vendor UI's path.
     */
    public static final String RISKRECON_VENDOR_PAGE_URL = AuroraEnv.getProperty("application.url.path") + "/app/jspview/react/grc/grid/" + VENDOR_TYPE_NAME;

    /**
     * Path name of the RiskRecon library folder.
     */
    public static final String RISKRECON_LIBRARY_PATH = "/Library/VRM/VRMLibrary/RiskRecon/";

    /**
     * Parent folder object name of the RiskRecon library.
     */
    public static final String RISKRECON_PARENT_FULLNAME = RISKRECON_LIBRARY_PATH + RISKRECON;

    /**
     * Vendor Field Group.
     */
    public static final String OPSS_RISKRECON_VENDOR_FLDGRP = "OPSS-RiskRecon-Vendor";

    /**
     * Name for Vendor field: TOE ID.
     */
    public static final String RISKRECON_VENDOR_FLD_TOE_ID = OPSS_RISKRECON_VENDOR_FLDGRP + ":TOE ID";

    /**
     * Name for Vendor field: TOE Name.
     */
    public static final String RISKRECON_VENDOR_FLD_TOE_NAME = OPSS_RISKRECON_VENDOR_FLDGRP + ":TOE Name";

    /**
     * Name for Vendor field: Rating Grade.
     */
    public static final String RISKRECON_VENDOR_FLD_RATING_GRADE = OPSS_RISKRECON_VENDOR_FLDGRP + ":Rating Grade";

    /**
     * Name for Vendor field: Rating Score.
     */
    public static final String RISKRECON_VENDOR_FLD_RATING_SCORE = OPSS_RISKRECON_VENDOR_FLDGRP + ":Rating Score";

    /**
     * Name for Vendor field: Link To Risk Recon Vendor.
     */
    public static final String RISKRECON_VENDOR_FLD_LINK_TO_RISKRECON_VENDOR = OPSS_RISKRECON_VENDOR_FLDGRP + ":Link To Risk Recon Vendor";

    /**
     * Name for Vendor field: Analysis Date.
     */
    public static final String RISKRECON_VENDOR_FLD_ANALYSIS_DATE = OPSS_RISKRECON_VENDOR_FLDGRP + ":Analysis Date";

    /**
     * Name for Vendor field: Analysis ID.
     */
    public static final String RISKRECON_VENDOR_FLD_ANALYSIS_ID = OPSS_RISKRECON_VENDOR_FLDGRP + ":Analysis ID";

    /**
     * Name for Vendor field: Ticker Symbol.
     */
    public static final String RISKRECON_VENDOR_FLD_TICKER_SYMBOL = OPSS_RISKRECON_VENDOR_FLDGRP + ":Ticker Symbol";

    /**
     * Name for Vendor field: Industry.
     */
    public static final String RISKRECON_VENDOR_FLD_INDUSTRY = OPSS_RISKRECON_VENDOR_FLDGRP + ":Industry";

    /**
     * Name for Vendor field: Industry Average.
     */
    public static final String RISKRECON_VENDOR_FLD_INDUSTRY_AVERAGE = OPSS_RISKRECON_VENDOR_FLDGRP + ":Industry Average";

    /**
     * Name for Vendor field: Industry Percentile Rank.
     */
    public static final String RISKRECON_VENDOR_FLD_INDUSTRY_PERCENTILE_RANK = OPSS_RISKRECON_VENDOR_FLDGRP + ":Industry Percentile Rank";

    /**
     * RiskReconRatings Field Group.
     */
    public static final String OPSS_RISKRECON_DOMAIN_RATINGS_FLDGRP = "OPSS-RiskRecon-Domain-Ratings";

    /**
     * Name for RiskReconRatings field: Domain Key.
     */
    public static final String RISKRECON_RATINGS_FLD_DOMAIN_KEY = OPSS_RISKRECON_DOMAIN_RATINGS_FLDGRP + ":Domain Key";

    /**
     * Name for RiskReconRatings field: Domain.
     */
    public static final String RISKRECON_RATINGS_FLD_DOMAIN = OPSS_RISKRECON_DOMAIN_RATINGS_FLDGRP + ":Domain";

    /**
     * Name for RiskReconRatings field: Rating Grade.
     */
    public static final String RISKRECON_RATINGS_FLD_RATING_GRADE = OPSS_RISKRECON_DOMAIN_RATINGS_FLDGRP + ":Rating Grade";

    /**
     * Name for RiskReconRatings field: Rating Score.
     */
    public static final String RISKRECON_RATINGS_FLD_RATING_SCORE = OPSS_RISKRECON_DOMAIN_RATINGS_FLDGRP + ":Rating Score";

    /**
     * Name for RiskReconRatings field: Industry Average.
     */
    public static final String RISKRECON_RATINGS_FLD_RATING_INDUSTRY_AVERAGE = OPSS_RISKRECON_DOMAIN_RATINGS_FLDGRP + ":Industry Average";

    /**
     * Name for RiskReconRatings field: Industry Percentile Rank.
     */
    public static final String RISKRECON_RATINGS_FLD_RATING_INDUSTRY_PERCENTILE_RANK = OPSS_RISKRECON_DOMAIN_RATINGS_FLDGRP + ":Industry Percentile Rank";

    /**
     * API error message key for getToes
     */
    public static final String RISKRECON_API_GET_TOES_ERR = "com.openpages.riskrecon.error.api.gettoes";

    /**
     * API error message key for getAnalysisForToe
     */
    public static final String RISKRECON_API_GET_ANALYSIS_FOR_TOE_ERR = "com.openpages.riskrecon.error.api.getanalysisfortoe";

    /**
     * API error message key for getIndustryTrendsForToe
     */
    public static final String RISKRECON_API_GET_INDUSTRY_TRENDS_FOR_TOE_ERR = "com.openpages.riskrecon.error.api.getindustrytrendsfortoe";

    /**
     * API error message key for getDisplayNames
     */
    public static final String RISKRECON_API_GET_DISPLAY_NAMES = "com.openpages.riskrecon.error.api.getdisplaynames";

    /*
     * Host used for all urls
     */
    public static final String RISKRECON_API_HOST_URL = "https://api.riskrecon.com";

    /*
     * Actual Product Portal URL
     */
    public static final String RISKRECON_PORTAL_URL = "https://portal.riskrecon.com/portal";
}
