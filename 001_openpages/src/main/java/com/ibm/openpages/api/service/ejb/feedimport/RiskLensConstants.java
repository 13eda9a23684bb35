/*
 * Holds the constants for a risk analysis integration: job configuration field labels, the
 * OPSS-RiskLens field group with the qualified field names in it, and dotted keys for
 * configuration and API errors. Two of the qualified names are built from bare labels that are
 * also exposed, so callers can use either the bare label or the group-qualified form.
 */
package com.ibm.openpages.api.service.ejb.feedimport;

public class RiskLensConstants {
	
	//Job Configuration field names
	public static final String  AUTHENTICATION_URL_FLDNAME = "Authentication URL";
	public static final String  API_URL_FLDNAME = "Api URL";
	public static final String  CLIENT_ID_FLDNAME = "Client Id";
	/**
	 * Same text as RegTrackConstants.CLIENT_SECRET_FLDNAME, but a separate constant.
	 */
	public static final String  CLIENT_SECRET_FLDNAME = "Client Secret";
	public static final String  OBJECT_TYPES_FLDNAME = "Object Types";
	
	//Field names
	public static final String OPSS_RISKLENS_FLDGRP = "OPSS-RiskLens";
	
	/**
	 * These are bare labels with no group prefix; the two constants that follow prepend
	 * OPSS_RISKLENS_FLDGRP and a colon, giving OPSS-RiskLens:Perform Risk Analysis, so renaming a
	 * label here changes both forms.
	 */
	public static final String  RISKLENS_FLD_NAME_PERFORM_RISK_ANALYSIS = "Perform Risk Analysis";
	public static final String  RISKLENS_FLD_NAME_SUBSCRIPTION_ID = "Subscription Id";
	
	public static final String  RISKLENS_FLD_PERFORM_RISK_ANALYSIS = OPSS_RISKLENS_FLDGRP + ':' + RISKLENS_FLD_NAME_PERFORM_RISK_ANALYSIS;
	public static final String  RISKLENS_FLD_SUBSCRIPTION_ID = OPSS_RISKLENS_FLDGRP + ':' + RISKLENS_FLD_NAME_SUBSCRIPTION_ID;
	/**
	 * The remaining fields write their label inline after the group, with no bare-label constant
	 * to match.
	 */
	public static final String  RISKLENS_FLD_REQUEST_STATUS = OPSS_RISKLENS_FLDGRP + ':' + "Request Status";
	public static final String  RISKLENS_FLD_RISK_ASSESSMENT_NAME = OPSS_RISKLENS_FLDGRP + ':' + "Risk Assessment Name";
	public static final String  RISKLENS_FLD_RISKLENS_LINK = OPSS_RISKLENS_FLDGRP + ':' + "RiskLens Link";
	public static final String  RISKLENS_FLD_LOWER_PERCENTILE = OPSS_RISKLENS_FLDGRP + ':' + "Lower Percentile";
	public static final String  RISKLENS_FLD_LOWER_PERCENTILE_VALUE = OPSS_RISKLENS_FLDGRP + ':' + "Lower Percentile Value";
	public static final String  RISKLENS_FLD_UPPER_PERCENTILE = OPSS_RISKLENS_FLDGRP + ':' + "Upper Percentile";
	public static final String  RISKLENS_FLD_UPPER_PERCENTILE_VALUE = OPSS_RISKLENS_FLDGRP + ':' + "Upper Percentile Value";
	public static final String  RISKLENS_FLD_MINIMUM_LOSS_EXPOSURE = OPSS_RISKLENS_FLDGRP + ':' + "Minimum Loss Exposure";
	public static final String  RISKLENS_FLD_MAXIMUM_LOSS_EXPOSURE = OPSS_RISKLENS_FLDGRP + ':' + "Maximum Loss Exposure";
	public static final String  RISKLENS_FLD_AVERAGE_LOSS_EXPOSURE = OPSS_RISKLENS_FLDGRP + ':' + "Average Loss Exposure";
	public static final String  RISKLENS_FLD_MOST_LIKELY = OPSS_RISKLENS_FLDGRP + ':' + "Most Likely";
	public static final String  RISKLENS_FLD_ANALYSIS_LAST_RUN = OPSS_RISKLENS_FLDGRP + ':' + "Analysis Last Run";
	public static final String  RISKLENS_FLD_SCENARIOS = OPSS_RISKLENS_FLDGRP + ':' + "Scenarios";
	
	//Localization Message
	public static final String KEY_EXCEPTION_CONFIG_UNDEFINED = "com.openpages.job.risklens.config.undefined";
	public static final String KEY_EXCEPTION_CONFIG_INVALID_AUTHENTICATION_URL = "com.openpages.job.risklens.config.invalidauthenticationurl";
	public static final String KEY_EXCEPTION_CONFIG_INVALID_API_URL = "com.openpages.job.risklens.config.invalidapiurl";
	public static final String KEY_EXCEPTION_CONFIG_INVALID_CLIENT_ID = "com.openpages.job.risklens.config.invalidclientid";
	public static final String KEY_EXCEPTION_CONFIG_INVALID_CLIENT_SEC = "com.openpages.job.risklens.config.invalidclientsecret";
	public static final String KEY_EXCEPTION_CONFIG_INVALID_OBJECT_TYPES = "com.openpages.job.risklens.config.invalidobjecttypes";
	public static final String KEY_EXCEPTION_CONFIG_INVALID_OBJECT_TYPE = "com.openpages.job.risklens.config.invalidobjecttype";

	/**
	 * API error keys start with com.openpages.risklens rather than com.openpages.job.risklens, so
	 * they form a separate key family from the configuration keys.
	 */
	public static final String RISKLENS_API_CONNECT_ERR = "com.openpages.risklens.error.api.connect";
	public static final String RISKLENS_API_CREATE_RISK_ASSESSMENT_ERR = "com.openpages.risklens.error.api.createriskassessment";
	public static final String RISKLENS_API_GET_RISK_ASSESSMENT_RESULTS_ERR = "com.openpages.risklens.error.api.getriskassessmentresults";
	public static final String RISKLENS_API_GET_RISK_ANALYSIS_ERR = "com.openpages.risklens.error.api.getriskanalysis";
	
	/**
	 * This value is all lower case, unlike ASCENT and REGTRACK, which are capitalized.
	 */
	public static final String RISKLENS = "risklens";
}
