package com.ibm.openpages.components.common.handler;

import com.openpages.aurora.service.security.AuroraAccessToken;
import com.openpages.sdk.common.ErrorMessage;
import com.openpages.sdk.common.OpenpagesException;

/**
 * The SimpleTextOnlyException class is reported to the client as a plain text message
 * instead of Restful formatted JSON.
 *
 */
public class SimpleTextOnlyException extends OpenpagesException {


	private static final long serialVersionUID = 1221763133281200332L;

		public SimpleTextOnlyException(AuroraAccessToken token, ErrorMessage errorMessage, String errorNumber, Throwable cause) {
			super(token, errorMessage, errorNumber, cause);
		}
}
