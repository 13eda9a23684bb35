package com.ibm.openpages.api.service.local.messaging.rabbit;

/**
 * This interface shall be implemented by any object that represents a GRC event message
 *
 */
public interface IChangeMessage {
	
}
