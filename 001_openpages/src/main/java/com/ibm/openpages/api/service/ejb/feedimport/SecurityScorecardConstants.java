package com.ibm.openpages.api.service.ejb.feedimport;

import com.openpages.aurora.common.AuroraEnv;

/**
 * Constants specific to the SecurityScorecard Feed.
 */
public class SecurityScorecardConstants
{
    /**
     * Folder path for the SecurityScorecard root.
     */
    public static final String SECURITYSCORECARD_ROOT_PATH = "/OpenPages/Solutions/VRM/SecurityScorecard";
    /**
     * Subscribers path for the SecurityScorecard root.
     */
    public static final String SECURITYSCORECARD_UPDATE_SUBSCRIBERS = "/OpenPages/Solutions/VRM/SecurityScorecard/Feed Update Subscribers";

    /**
     * Name of config field containing the SecurityScorecard url host
     */
    public static final String HOST_URL_FLDNAME = "Host";

    /**
     * Name of config field containing the SecurityScorecard api token
     */
    public static final String API_TOKEN_FLDNAME = "Token";

    /**
     * Name of config field containing the SecurityScorecard portfolio id
     */
    public static final String PORTFOLIO_ID_FLDNAME = "Portfolio Id";

    /**
     * Name of config field containing the SecurityScorecard portfolio name
     */
    public static final String PORTFOLIO_NAME_FLDNAME = "Portfolio Name";

    /**
     * Security Scorecard Field Group.
     */
    public static final String OPSS_SECURITYSCORECARD_FLDGRP = "OPSS-SecurityScorecard";

    /**
     * VRM Field Group.
     */
    public static final String OPSS_VRM_FLDGRP = "OPSS-VRM";

    /**
     * Name for SecurityScorecard Field: Overall score
     */
    public static final String SECURITYSCORECARD_FLD_OVERALLSCORE = OPSS_SECURITYSCORECARD_FLDGRP + ":Overall score";

    /**
     * Name for SecurityScorecard Field: Overall Grade
     */
    public static final String SECURITYSCORECARD_FLD_OVERALLGRADE = OPSS_SECURITYSCORECARD_FLDGRP + ":Overall Grade";

    /**
     * Name for SecurityScorecard Field: Vendor URL
     */
    public static final String SECURITYSCORECARD_FLD_VENDORURL = OPSS_SECURITYSCORECARD_FLDGRP + ":Vendor URL";

    /**
     * Name for SecurityScorecard Field: Vendor Scorecard Link
     */
    public static final String SECURITYSCORECARD_FLD_VENDORSCORECARDLINK = OPSS_SECURITYSCORECARD_FLDGRP + ":Vendor Scorecard Link";

    /**
     * Name for SecurityScorecard Field: Industry
     */
    public static final String SECURITYSCORECARD_FLD_INDUSTRY = OPSS_SECURITYSCORECARD_FLDGRP + ":Industry";

    /**
     * Name for SecurityScorecard Field: Average Industry Score
     */
    public static final String SECURITYSCORECARD_FLD_AVERAGEINDUSTRYSCORE = OPSS_SECURITYSCORECARD_FLDGRP + ":Average Industry Score";

    /**
     * Name for SecurityScorecard Field: Average Industry Grade
     */
    public static final String SECURITYSCORECARD_FLD_AVERAGEINDUSTRYGRADE = OPSS_SECURITYSCORECARD_FLDGRP + ":Average Industry Grade";

    /**
     * Name for SecurityScorecard Field: Application Security Grade
     */
    public static final String SECURITYSCORECARD_FLD_APPLICATIONSECURITYGRADE = OPSS_SECURITYSCORECARD_FLDGRP + ":Application Security Grade";

    /**
     * Name for SecurityScorecard Field: Application Security Score
     */
    public static final String SECURITYSCORECARD_FLD_APPLICATIONSECURITYSCORE = OPSS_SECURITYSCORECARD_FLDGRP + ":Application Security Score";

    /**
     * Name for SecurityScorecard Field: Application Security Industry Score
     */
    public static final String SECURITYSCORECARD_FLD_APPLICATIONSECURITYINDUSTRYSCORE = OPSS_SECURITYSCORECARD_FLDGRP + ":Application Security Industry Score";

    /**
     * Name for SecurityScorecard Field: Cubit Score Grade
     */
    public static final String SECURITYSCORECARD_FLD_CUBITSCOREGRADE = OPSS_SECURITYSCORECARD_FLDGRP + ":Cubit Score Grade";

    /**
     * Name for SecurityScorecard Field: Cubit Score Score
     */
    public static final String SECURITYSCORECARD_FLD_CUBITSCORESCORE = OPSS_SECURITYSCORECARD_FLDGRP + ":Cubit Score Score";

    /**
     * Name for SecurityScorecard Field: Cubit Score Industry Score
     */
    public static final String SECURITYSCORECARD_FLD_CUBITSCOREINDUSTRYSCORE = OPSS_SECURITYSCORECARD_FLDGRP + ":Cubit Score Industry Score";

    /**
     * Name for SecurityScorecard Field: DNS Health Grade
     */
    public static final String SECURITYSCORECARD_FLD_DNSHEALTHGRADE = OPSS_SECURITYSCORECARD_FLDGRP + ":DNS Health Grade";

    /**
     * Name for SecurityScorecard Field: DNS Health Score
     */
    public static final String SECURITYSCORECARD_FLD_DNSHEALTHSCORE = OPSS_SECURITYSCORECARD_FLDGRP + ":DNS Health Score";

    /**
     * Name for SecurityScorecard Field: DNS Health Industry Score
     */
    public static final String SECURITYSCORECARD_FLD_DNSHEALTHINDUSTRYSCORE = OPSS_SECURITYSCORECARD_FLDGRP + ":DNS Health Industry Score";

    /**
     * Name for SecurityScorecard Field: Endpoint Security Grade
     */
    public static final String SECURITYSCORECARD_FLD_ENDPOINTSECURITYGRADE = OPSS_SECURITYSCORECARD_FLDGRP + ":Endpoint Security Grade";

    /**
     * Name for SecurityScorecard Field: Endpoint Security Score
     */
    public static final String SECURITYSCORECARD_FLD_ENDPOINTSECURITYSCORE = OPSS_SECURITYSCORECARD_FLDGRP + ":Endpoint Security Score";

    /**
     * Name for SecurityScorecard Field: Endpoint Security Industry Score
     */
    public static final String SECURITYSCORECARD_FLD_ENDPOINTSECURITYINDUSTRYSCORE = OPSS_SECURITYSCORECARD_FLDGRP + ":Endpoint Security Industry Score";

    /**
     * Name for SecurityScorecard Field: Hacker Chatter Grade
     */
    public static final String SECURITYSCORECARD_FLD_HACKERCHATTERGRADE = OPSS_SECURITYSCORECARD_FLDGRP + ":Hacker Chatter Grade";

    /**
     * Name for SecurityScorecard Field: Hacker Chatter Score
     */
    public static final String SECURITYSCORECARD_FLD_HACKERCHATTERSCORE = OPSS_SECURITYSCORECARD_FLDGRP + ":Hacker Chatter Score";

    /**
     * Name for SecurityScorecard Field: Hacker Chatter Industry Score
     */
    public static final String SECURITYSCORECARD_FLD_HACKERCHATTERINDUSTRYSCORE = OPSS_SECURITYSCORECARD_FLDGRP + ":Hacker Chatter Industry Score";

    /**
     * Name for SecurityScorecard Field: Information Leak Grade
     */
    public static final String SECURITYSCORECARD_FLD_INFORMATIONLEAKGRADE = OPSS_SECURITYSCORECARD_FLDGRP + ":Information Leak Grade";

    /**
     * Name for SecurityScorecard Field: Information Leak Score
     */
    public static final String SECURITYSCORECARD_FLD_INFORMATIONLEAKSCORE = OPSS_SECURITYSCORECARD_FLDGRP + ":Information Leak Score";

    /**
     * Name for SecurityScorecard Field: Information Leak Industry Score
     */
    public static final String SECURITYSCORECARD_FLD_INFORMATIONLEAKINDUSTRYSCORE = OPSS_SECURITYSCORECARD_FLDGRP + ":Information Leak Industry Score";

    /**
     * Name for SecurityScorecard Field: IP Reputation Grade
     */
    public static final String SECURITYSCORECARD_FLD_IPREPUTATIONGRADE = OPSS_SECURITYSCORECARD_FLDGRP + ":IP Reputation Grade";

    /**
     * Name for SecurityScorecard Field: IP Reputation Score
     */
    public static final String SECURITYSCORECARD_FLD_IPREPUTATIONSCORE = OPSS_SECURITYSCORECARD_FLDGRP + ":IP Reputation Score";

    /**
     * Name for SecurityScorecard Field: IP Reputation Industry Score
     */
    public static final String SECURITYSCORECARD_FLD_IPREPUTATIONINDUSTRYSCORE = OPSS_SECURITYSCORECARD_FLDGRP + ":IP Reputation Industry Score";

    /**
     * Name for SecurityScorecard Field: Network Security Grade
     */
    public static final String SECURITYSCORECARD_FLD_NETWORKSECURITYGRADE = OPSS_SECURITYSCORECARD_FLDGRP + ":Network Security Grade";

    /**
     * Name for SecurityScorecard Field: Network Security Score
     */
    public static final String SECURITYSCORECARD_FLD_NETWORKSECURITYSCORE = OPSS_SECURITYSCORECARD_FLDGRP + ":Network Security Score";

    /**
     * Name for SecurityScorecard Field: Network Security Industry Score
     */
    public static final String SECURITYSCORECARD_FLD_NETWORKSECURITYINDUSTRYSCORE = OPSS_SECURITYSCORECARD_FLDGRP + ":Network Security Industry Score";

    /**
     * Name for SecurityScorecard Field: Patching Cadence Grade
     */
    public static final String SECURITYSCORECARD_FLD_PATCHINGCADENCEGRADE = OPSS_SECURITYSCORECARD_FLDGRP + ":Patching Cadence Grade";

    /**
     * Name for SecurityScorecard Field: Patching Cadence Score
     */
    public static final String SECURITYSCORECARD_FLD_PATCHINGCADENCESCORE = OPSS_SECURITYSCORECARD_FLDGRP + ":Patching Cadence Score";

    /**
     * Name for SecurityScorecard Field: Patching Cadence Industry Score
     */
    public static final String SECURITYSCORECARD_FLD_PATCHINGCADENCEINDUSTRYSCORE = OPSS_SECURITYSCORECARD_FLDGRP + ":Patching Cadence Industry Score";

    /**
     * Name for SecurityScorecard Field: Social Engineering Grade
     */
    public static final String SECURITYSCORECARD_FLD_SOCIALENGINEERINGGRADE = OPSS_SECURITYSCORECARD_FLDGRP + ":Social Engineering Grade";

    /**
     * Name for SecurityScorecard Field: Social Engineering Score
     */
    public static final String SECURITYSCORECARD_FLD_SOCIALENGINEERINGSCORE = OPSS_SECURITYSCORECARD_FLDGRP + ":Social Engineering Score";

    /**
     * Name for SecurityScorecard Field: Social Engineering Industry Score
     */
    public static final String SECURITYSCORECARD_FLD_SOCIALENGINEERINGINDUSTRYSCORE = OPSS_SECURITYSCORECARD_FLDGRP + ":Social Engineering Industry Score";

    /**
     * Name for VRM Field: Vendor Owner
     */
    public static final String VENDOR_OWNER_FIELD = OPSS_VRM_FLDGRP + ":Vendor Owner";

    /*
     * Security Scorecard Factor Names
     */
    public static final String APPLICATIONSECURITY_FACTORNAME = "application_security";
    /**
     * Factor names are lowercase words joined by underscores, unlike the spaced, capitalized
     * labels of the field constants above. "cubit_score" pairs by name with the Cubit Score Grade,
     * Score and Industry Score fields.
     */
    public static final String CUBITSCORE_FACTORNAME = "cubit_score";
    public static final String DNSHEALTH_FACTORNAME = "dns_health";
    public static final String ENDPOINTSECURITY_FACTORNAME = "endpoint_security";
    public static final String HACKERCHATTER_FACTORNAME = "hacker_chatter";
    /**
     * The value is "leaked_information", which reverses the word order of both the constant name
     * and the "Information Leak" field labels. Building it from either would give a different
     * string, so the literal must stay as written.
     */
    public static final String INFORMATIONLEAK_FACTORNAME = "leaked_information";
    public static final String IPREPUTATION_FACTORNAME = "ip_reputation";
    public static final String NETWORKSECURITY_FACTORNAME = "network_security";
    /**
     * Each factor name keeps the words of its field group in the same order, except the
     * information leak one above. For example, "patching_cadence" matches the "Patching Cadence"
     * Grade, Score and Industry Score fields.
     */
    public static final String PATCHINGCADENCE_FACTORNAME = "patching_cadence";
    /**
     * Ten factor names are declared, one for each group of Grade, Score and Industry Score fields
     * above. Adding a factor without its three fields, or the reverse, leaves the two lists out of
     * step.
     */
    public static final String SOCIALENGINEERING_FACTORNAME = "social_engineering";

    /**
     * Name used for source attribution
     */
    public static final String SECURITYSCORECARD = "SecurityScorecard";

    /**
     * Vendor object type's name.
     */
    public static final String VENDOR_TYPE_NAME = "Vendor";

    /**
     * SecurityScorecard UI's path.
     */
    public static final String SECURITYSCORECARD_PAGE_URL = AuroraEnv.getProperty("application.url.path") + "/app/jspview/react/grc/grid/" + VENDOR_TYPE_NAME;

    /**
     * Path name of the SecurityScorecard library folder.
     */
    public static final String SECURITYSCORECARD_LIBRARY_PATH = "/Library/VRM/VRMLibrary/SecurityScorecard/";

    /**
     * Parent folder object name of the SecurityScorecard library.
     */
    public static final String SECURITYSCORECARD_PARENT_FULLNAME = SECURITYSCORECARD_LIBRARY_PATH + SECURITYSCORECARD;

    /**
     * Used along with a company id to get the url for that company's factors
     */
    public static final String SECURITYSCORECARD_COMPANY_FACTORS_URL_FORMAT = "https://platform.securityscorecard.io/#/scorecard/%s/factors";

    /*
     * API error messages
     */
    public static final String SECURITYSCORECARD_API_GET_PORTFOLIOS_ERR = "com.openpages.securityscorecard.error.api.getportfolios";
    /**
     * This key differs from the portfolios key only in its last segment, "getportfolioid" versus
     * "getportfolios", so the two are easy to swap by mistake.
     */
    public static final String SECURITYSCORECARD_API_GET_PORTFOLIO_ID_ERR = "com.openpages.securityscorecard.error.api.getportfolioid";
    /**
     * All of these error keys share the prefix "com.openpages.securityscorecard.error.api.",
     * followed by the operation in lowercase with no separators. New keys should keep that form.
     */
    public static final String SECURITYSCORECARD_API_GET_COMPANIES_ERR = "com.openpages.securityscorecard.error.api.getcompanies";
    /**
     * This key is for the company factors call, not the industry factors call two lines below. The
     * two differ only in "company" versus "industry".
     */
    public static final String SECURITYSCORECARD_API_GET_COMPANY_FACTORS_ERR = "com.openpages.securityscorecard.error.api.getcompanyfactors";
    /**
     * The industry score and industry factors keys differ only in their last word, "score" versus
     * "factors".
     */
    public static final String SECURITYSCORECARD_API_GET_INDUSTRY_SCORE_ERR = "com.openpages.securityscorecard.error.api.getindustryscore";
    public static final String SECURITYSCORECARD_API_GET_INDUSTRY_FACTORS_ERR = "com.openpages.securityscorecard.error.api.getindustryfactors";
}
