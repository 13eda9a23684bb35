/*
 * Holds string constants for one feed import: repository folder paths, job configuration field
 * labels, and field names built as group, colon and label. The derived values are built from the
 * root path and group constants, so renaming one of those carries through to everything built on
 * it. All of them are compile-time constants, so Java copies them into the classes that read them,
 * and those classes keep the old text until they are recompiled.
 */
package com.ibm.openpages.api.service.ejb.feedimport;

public class AscentConstants {

	public static final String ASCENT_LIB_PATH = "/Library/RCM/RegLibrary/AscentRegLibrary/";
	/**
	 * ASCENT_LIB_PATH already ends in a slash, so appending the folder name repeats the last path
	 * segment instead of naming the folder itself.
	 */
	public static final String REGLIB_PARENT_FULLNAME = ASCENT_LIB_PATH + "AscentRegLibrary";

	public static final String ASCENT_ROOT_PATH = "/OpenPages/Solutions/RCM/Ascent";
	/**
	 * Children of the root are joined with one slash, giving the root path plus "/Load Old Feeds";
	 * the root has no trailing slash.
	 */
	public static final String ASCENT_LOAD_OLD_FEEDS_PATH = ASCENT_ROOT_PATH + '/' + "Load Old Feeds";
	public static final String ASCENT_IMPORT_SUPPORTING_INFORMATION = ASCENT_ROOT_PATH + '/' + "Import Supporting Information";
	/**
	 * The single quotes are part of the value, so the text is the name wrapped in quotes.
	 */
	public static final String ASCENT_JOB_NAME = "'Ascent'";

	//Job Configuration field names
	public static final String BASE_URL_FLDNAME = "Base URL";
	public static final String PROFILE_ID_FLDNAME = "Profile ID";
	public static final String API_TOKEN_FLDNAME = "API Token";
	public static final String MAX_DAYS_TO_GET_FLDNAME = "Max Days To Get";

	//Field group names
	public static final String ASCENT_FLDGRP_SHARED = "RCM-Ascent-Shared";
	public static final String ASCENT_FLDGRP_TAXONOMY = "RCM-Ascent-Taxonomy";

	//Field names
	public static final String BREADCRUMB_TRAIL = ASCENT_FLDGRP_SHARED + ':' + "Breadcrumb Trail";
	public static final String CREATED_AT = ASCENT_FLDGRP_SHARED + ':' + "Created_at";
	public static final String MODIFIED_AT = ASCENT_FLDGRP_SHARED + ':' + "Modified_at";
	public static final String DISABLE_REASON = ASCENT_FLDGRP_SHARED + ':' + "disable_reason";
	public static final String DUE_DATE = ASCENT_FLDGRP_SHARED + ':' + "Due Date";
	public static final String ENDS_AT = ASCENT_FLDGRP_SHARED + ':' + "endsAt";
	public static final String FREQUENCY = ASCENT_FLDGRP_SHARED + ':' + "Frequency";
	public static final String ID = ASCENT_FLDGRP_SHARED + ':' + "ID";
	public static final String ISSUER = ASCENT_FLDGRP_SHARED + ':' + "Issuer";
	public static final String ISSUER_ID = ASCENT_FLDGRP_SHARED + ':' + "Issuer ID";
	public static final String LINKS_APP = ASCENT_FLDGRP_SHARED + ':' + "Links App";
	public static final String POSITION = ASCENT_FLDGRP_SHARED + ':' + "Position";
	public static final String PUBLISHED_DATE = ASCENT_FLDGRP_SHARED + ':' + "Published Date";
	public static final String REFERENCE_MATERIAL = ASCENT_FLDGRP_SHARED + ':' + "Reference Material";
	public static final String STARTS_AT = ASCENT_FLDGRP_SHARED + ':' + "startsAt";
	public static final String STATUS = ASCENT_FLDGRP_SHARED + ':' + "Status";
	public static final String STATUS_CHANGED_AT = ASCENT_FLDGRP_SHARED + ':' + "StatusChangedAt";
	public static final String TAGS = ASCENT_FLDGRP_SHARED + ':' + "Tags";
	public static final String TASK_DETAIL = ASCENT_FLDGRP_SHARED + ':' + "Task Detail";
	public static final String TYPE_ASCENT = ASCENT_FLDGRP_SHARED + ':' + "Type Ascent";
	/**
	 * The value ends in "Submandate Text" even though the constant is called DETAIL.
	 */
	public static final String SUBMANDATE_DETAIL = ASCENT_FLDGRP_SHARED + ':' + "Submandate Text";
	/**
	 * Unlike the fields above, this one is in the taxonomy group.
	 */
	public static final String GEOGRAPHY = ASCENT_FLDGRP_TAXONOMY + ':' + "Geography";

	//Constants
	public static final String ASCENT_CONTENT_SOURCE = "Ascent";
	public static final String OBJECT_IMPORT_TYPE = "com.ascent.email.template.import.objectchange.importtype";
	public static final String ASCENT = "Ascent";

	public static final String SUPPORTING_INFORMATION_TYPE_NAME = "Ascent Supporting Information";
}
