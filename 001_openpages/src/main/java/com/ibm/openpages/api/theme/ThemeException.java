package com.ibm.openpages.api.theme;

import com.ibm.openpages.api.ErrorCode;
import com.ibm.openpages.api.OpenPagesException;

import java.util.List;

/**
 * This is an GRC platform exception.
 * 
 */
public class ThemeException extends OpenPagesException {

	/**
	 * Serialization version id; changing it breaks deserialization of instances written with the
	 * old value. It holds the same value as TagException's.
	 */
	private static final long serialVersionUID = 6943145964002885697L;

	/**
	 * Theme error ids run from -61000 to -61005 and go to ErrorCode unchanged, so new codes need
	 * values outside this range.
	 */
	public static final int THEME_DOES_NOT_EXIST                      = -61000;
	public static final int NO_DEFAULT_THEME                          = -61001;
	public static final int CANNOT_DELETE_DEFAULT                     = -61002;
	public static final int CANNOT_DELETE_SYSTEM_THEME                = -61003;
	public static final int CANNOT_DISABLE_DEFAULT                    = -61004;
	public static final int BASE_THEME_MUST_BE_A_SYSTEM_THEME         = -61005;
	
	/**
	 * Constructs an exception with given ErrorCode, error message parameters and
	 * original cause.
	 *
	 * @param errorId
	 *			Error code
	 * @param params
	 *			Parameters of the error message
	 * @param cause
	 *			Underlying reason of this exception
	 */
	public ThemeException(int errorId, List<Object> params, Throwable cause) {
		super(new ErrorCode(errorId), params, cause);
	}

}
