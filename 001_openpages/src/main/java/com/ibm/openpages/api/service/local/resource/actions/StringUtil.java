package com.ibm.openpages.api.service.local.resource.actions;

/**
 * String checks shared by the actions in this package and by the services.
 */
public class StringUtil {

	/**
	 * A good string is not null and holds more than white space.
	 */
	public static boolean isGood(String value) {
		return value != null && value.trim().length() > 0;
	}

	/**
	 * Null-safe equality: two nulls are equal, a null and a string are not.
	 */
	public static boolean equals(String first, String second) {
		return first == null ? second == null : first.equals(second);
	}

	/**
	 * Drops the extension of the last path segment, so "/a/Tab1.pagespec" gives "/a/Tab1". A dot
	 * in a folder name is kept, and a name without an extension is returned as is.
	 */
	public static String removeExtension(String path) {
		if (path == null) {
			return null;
		}
		int dot = path.lastIndexOf('.');
		if (dot < 0 || dot < path.lastIndexOf('/')) {
			return path;
		}
		return path.substring(0, dot);
	}
}
