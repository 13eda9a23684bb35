package com.ibm.openpages.api.respview;

/** This enumeration is used to represent which UI component the attribute will be added into. */

public enum RespViewType {
	/**
	 * The names are capitalized, so valueOf("task") throws IllegalArgumentException and only
	 * "Task" matches.
	 */
	Task, Creation, Grid, Dashboard, Admin, Report
}
