package com.ibm.openpages.api.respview;

/**
 * Describes the type of launch that should occur for a RespViewAction. Values are tab or sidebar.
 */
public enum RespViewActionLaunchType {
	/**
	 * The lower-case names match the documented launch values, tab and sidebar.
	 */
	tab, sidebar;
}
