package com.ibm.openpages.api;

import java.io.Serializable;

/**
 * The code of an error message, carried by an {@link OpenPagesException}.
 * Two error codes are equal when their numeric codes are equal.
 */
public class ErrorCode implements Serializable {

	private static final long serialVersionUID = 4417538702925617408L;

	private final long code;

	/**
	 * Constructs an error code.
	 *
	 * @param code the numeric code of the error message
	 */
	public ErrorCode(long code) {
		this.code = code;
	}

	/**
	 * Returns the numeric code of the error message.
	 *
	 * @return the code
	 */
	public long getCode() {
		return code;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof ErrorCode)) {
			return false;
		}
		return code == ((ErrorCode) obj).code;
	}

	@Override
	public int hashCode() {
		return Long.hashCode(code);
	}
}
