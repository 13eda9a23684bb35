package com.ibm.openpages.api.service.ejb.workflow;

import javax.ejb.Local;

/**
 * Business Interface for OpenPages workflow service rules.
 * 
 *
 */
@Local
public interface IWFServiceLocal extends IWFService {
	
}
