/*
 * Wraps an OpenPages session and passes workflow calls on to a workflow service delegate. The
 * delegate is created through WFServiceFactory on the first call and kept for later calls.
 */
package com.ibm.openpages.api.service.ejb.workflow.client;

import com.ibm.openpages.api.OpenPagesException;
import com.ibm.openpages.api.service.ejb.workflow.IWFServiceDelegate;
import com.ibm.openpages.api.workflow.IWFProcess;
import com.openpages.sdk.OpenpagesServiceException;
import com.openpages.sdk.OpenpagesSession;
import com.openpages.sdk.OpenpagesSessionException;

/**
 * The delegatee for the WFServiceDelegate
 */
public class WFServiceDelegatee {

	
	private IWFServiceDelegate WFService;
	private OpenpagesSession session;

	public WFServiceDelegatee(OpenpagesSession session) throws OpenpagesSessionException, OpenpagesServiceException {
		this.session = session;
	}
	
	/**
	 * Builds the delegate only once. If the factory throws, the field stays null, so the next call
	 * tries again. An OpenPagesException is rethrown as it is, without a second layer of wrapping,
	 * while any other exception is wrapped with a fixed message.
	 */
	private IWFServiceDelegate getWFService() {
		if (null == WFService) {
			try {
				WFService = new WFServiceFactory(session, true).getWFService();
			} catch (OpenPagesException ope) {
				throw ope;
			} catch (Exception ose) {
				throw new OpenPagesException("Failed to instantiate WFService", ose);
			}
		}
		return WFService;
	}

	public IWFProcess startCreationProcess(String contentTypeId, String resourceId) throws Exception {
		return getWFService().startCreationProcess(contentTypeId,resourceId);
	}


}
