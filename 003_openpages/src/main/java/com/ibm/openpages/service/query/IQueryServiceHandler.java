/*
 * SDK-facing query contract combining the SDK service and handler roles; failures surface as
 * session or service exceptions rather than repository ones.
 */
package com.ibm.openpages.service.query;

import com.openpages.sdk.OpenpagesService;
import com.openpages.sdk.OpenpagesServiceException;
import com.openpages.sdk.OpenpagesServiceHandler;
import com.openpages.sdk.OpenpagesSessionException;

public interface IQueryServiceHandler extends OpenpagesService, OpenpagesServiceHandler {

	IRepositoryRowSet query(String queryString, int rowNumber, QueryOptions queryOptions) throws OpenpagesSessionException, OpenpagesServiceException;
	
}
