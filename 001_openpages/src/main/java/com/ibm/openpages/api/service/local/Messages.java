package com.ibm.openpages.api.service.local;

import com.openpages.sdk.admin.ErrorMessageCache;

import java.text.MessageFormat;

public final class Messages {
	/**
	 * These are message ids looked up in ErrorMessageCache by getMessage(int, ...).
	 */
	public static final int OP_API_ERR_REQUEST_FAILED = -3806;
	public static final int OP_API_ERR_OBJECT_NOT_FOUND = -3807;
	public static final int OP_API_ERR_ACCESS_DENIED = -3808;
	public static final int OP_API_ERR_OBJECT_LOCKED = -3809;
	public static final int OP_API_ERR_OBJECT_ALREADY_EXISTS = -3810;

	private Messages() {
	}

	
	public static String getMessage(int id, Object... arguments) {
		// The cached exception text is used as a MessageFormat pattern, so single quotes in it
		// follow MessageFormat quoting.
		return MessageFormat.format(ErrorMessageCache.getMessage(id).getExceptionText(), arguments);
	}

	/**
	 * Formats the given pattern, replacing its placeholders ({0}, {1}, etc)
	 * with the argument values.
	 *
	 * @param key
	 *            The pattern to format
	 * @param arguments
	 *            Values to be inserted into the placeholders
	 * @return The formatted string
	 */
	public static String getMessage(String key, Object... arguments) {
		// The key is the pattern itself, not a lookup key. ("Object {0} not found", "A") gives
		// "Object A not found".
		return MessageFormat.format(key, arguments);
	}
}
