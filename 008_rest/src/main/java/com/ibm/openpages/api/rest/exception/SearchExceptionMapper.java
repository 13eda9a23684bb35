package com.ibm.openpages.api.rest.exception;

import com.ibm.openpages.api.ErrorCode;
import com.ibm.openpages.api.marshalling.ObjectFactory;
import com.ibm.openpages.api.marshalling.RestErrorType;
import com.ibm.openpages.api.rest.utils.RestConstants;
import com.ibm.openpages.api.search.SearchException;
import com.ibm.openpages.api.service.local.search.SearchConstants;

import java.util.List;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.ResponseBuilder;
import javax.ws.rs.core.Response.Status.Family;
import javax.ws.rs.core.Response.StatusType;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

/**
 * JAX-RS exception handler class for <code>SearchException</code> exceptions.
 */
@Provider
public class SearchExceptionMapper implements ExceptionMapper<SearchException> {

	/**
	 * Maps a search exception to a JSON error response whose status depends on the error code.
	 */
	@Override
	public Response toResponse(SearchException exception) {

		StatusType statusType;

		String entity = null;

		// Retrieve current code from SearchException
		ErrorCode errorCode = exception.getCode();

		ObjectFactory factory = new ObjectFactory();
		RestErrorType err = factory.createRestErrorType();

		// Content-Range header value, only set for range errors
		String expandedStatus = null;

		// Default status
		statusType = Response.Status.INTERNAL_SERVER_ERROR;


		if(errorCode.getCode() == SearchConstants.SEARCH_NOT_AVAILABLE.getCode() 
				|| errorCode.getCode()  == SearchConstants.SEARCH_SCHEDULED_MAINTENANCE.getCode()) {

			statusType = Response.Status.SERVICE_UNAVAILABLE;

		}
		else if(errorCode.getCode() == SearchConstants.SEARCH_RANGE_OUT_OF_BOUNDS.getCode()) {

			List<Object> parms = exception.getParameters();
			if (parms != null && parms.size()>0 && parms.get(0) != null) {
				// we have the maximum size
				if (parms.get(0) instanceof Integer) {
					int maxSize = (Integer) parms.get(0);

					expandedStatus = "items */" + String.valueOf(maxSize);
				}
			}

			statusType = new RangeNotSatisfiable();

		}
		else {

			Throwable cause = exception.getCause();

			// check whether the cause is an instance of IllegalArgumentException
			if (cause instanceof IllegalArgumentException) {

				statusType = Response.Status.BAD_REQUEST;

			}

		}

		err.setCode(String.valueOf(statusType.getStatusCode()));
		err.setStatus(statusType.getReasonPhrase());
		err.setErrorCode(String.valueOf(errorCode.getCode()));
		err.setMessage(exception.getLocalizedMessage());
		err.setText(exception.getMessage());
		err.setData(entity);

		ResponseBuilder rb = Response.status(statusType).entity(err).type(MediaType.APPLICATION_JSON);

		if (expandedStatus != null) {
			rb = rb.header(RestConstants.RESPONSE_HEADER_CONTENT_RANGE, expandedStatus);
		}

		return rb.build();


	}

	/**
	 * Class for range not satisfiable response
	 */
	public class RangeNotSatisfiable implements StatusType{

		/**
		 * return the family of Client error
		 */
		@Override
		public Family getFamily() {
			return Family.CLIENT_ERROR;
		}

		/**
		 * return the reason phrase which is "Requested Range Not Satisfiable"
		 */
		@Override
		public String getReasonPhrase() {
			return "Requested Range Not Satisfiable";
		}

		/**
		 * returns the 416 status code
		 */
		@Override
		public int getStatusCode() {
			return 416;			
		}
	}	

}
