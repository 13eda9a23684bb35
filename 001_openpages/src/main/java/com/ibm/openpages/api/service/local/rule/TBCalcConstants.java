/*
 * Holds constant keys for calculation settings: registry paths that all start from one shared base
 * path, and a property name for turning asynchronous calculation on. The interface holds only
 * these constants.
 */
package com.ibm.openpages.api.service.local.rule;

public interface TBCalcConstants {
	// Registry entries
	public static final String REG_BASE = "/OpenPages/Platform/Calculation/";
	/**
	 * Each registry key is REG_BASE followed by a readable setting name. Spaces are kept, so
	 * lookups must match these strings exactly.
	 */
	public static final String REG_ENABLED = REG_BASE + "Enabled";
	public static final String REG_ASYNC_ENABLED = REG_BASE + "Async Enabled";
	public static final String REG_ASYNC_QUEUE_BUILDER_ONLY = REG_BASE + "Async Queue Builder Only";
	public static final String REG_ASYNC_POLLING_PERIOD = REG_BASE + "Async Polling Period";
	public static final String REG_ASYNC_CONCURRENT_CALC = REG_BASE + "Concurrent Calculation Jobs";
	public static final String REG_RECALC_ON_UPDATE =REG_BASE + "Always Recalculate on the Object Save";
	public static final String REG_TASKVIEW_ASYNC_TIMEOUT = REG_BASE + "Task View Timeout for Queued Object";
	public static final String REG_AUTO_REFRESH_WORKFLOW = REG_BASE + "Refresh Workflow Information Automatically";
	public static final String REG_QUEUE_SERIALIZATION_WAIT = REG_BASE + "Queue Serialization Wait Seconds";
	public static final String REG_QUEUE_CLEANUP_CHUNK = REG_BASE + "Queue Cleanup Chunk";
	public static final String REG_CALC_PREVIEW_ENABLED = REG_BASE + "Enable Calculation Preview";
	
	/**
	 * The retry count key is built on the same base path as the other registry keys.
	 */
	public static final String REG_CONCURRENT_EDIT_RETRY_COUNT = REG_BASE + "Retry count for concurrent edit failure";
	
	
	public static final String REG_DATE_SUBTRACTION_FIX = REG_BASE + "Enable date subtraction fix PH51026";
	
	/**
	 * Like the others, this key names a setting; the value itself is held in the registry, not
	 * here.
	 */
	public static final String REG_DEFAULT_DATE_PARSE_FORMAT = REG_BASE + "Default date parse format";
	
	public static final String REG_CALC_DEFINITION_LIMIT = REG_BASE + "Calculation Definition Limit";
	public static final String REG_CALC_OPERATION_LIMIT = REG_BASE + "Calculation Operation Limit";

	// Properties
	public static final String AURORA_ASYNC_CALCULATION_ENABLED = "async.calculation.enabled";
}
