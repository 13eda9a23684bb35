package com.ibm.openpages.api.service.ejb.workflow;

import javax.ejb.Remote;

/**
 * Declaration of business functions.
 * 
 *
 */
@Remote
public interface IWFServiceRemote extends IWFService {
	
}
