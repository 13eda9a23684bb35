package com.ibm.openpages.api.tag;

import com.ibm.openpages.api.ErrorCode;
import com.ibm.openpages.api.OpenPagesException;

import java.util.List;

/**
 * This is an GRC platform exception.
 * 
 */
public class TagException extends OpenPagesException {

	/**
	 * Serialization version id; changing it makes instances serialized with the old value fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = 6943145964002885697L;

	/**
	 * Error ids go to ErrorCode unchanged. Tag codes start at -1700 and association codes start at
	 * -1710.
	 */
	public static final int TAG_ALREADY_EXIST                              = -1700;
	public static final int TAG_NOT_FOUND                                  = -1701;
	public static final int TAG_LIMIT_EXCEEDED                             = -1702;
	public static final int TAG_ASSOCIATION_LIMIT_EXCEEDED                 = -1710;
	public static final int TAG_ASSOCIATION_OF_DISABLED_TAG_FAILED         = -1711;

	/**
	 * Constructs an exception with given ErrorCode, error message parameters and
	 * original cause.
	 *
	 * @param errorId  Error code
	 * @param params   Parameters of the error message
	 * @param cause    Underlying reason of this exception
	 */
	public TagException(int errorId, List<Object> params, Throwable cause) {
		super(new ErrorCode(errorId), params, cause);
	}
}
