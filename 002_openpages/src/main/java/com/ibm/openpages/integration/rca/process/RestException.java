/*
 * Wink RestException carrying the failed ClientResponse, which is null when none was received, so
 * handlers can read its status and message.
 */
package com.ibm.openpages.integration.rca.process;

import org.apache.wink.client.ClientResponse;

	public class RestException extends org.apache.wink.common.RestException {
		private static final long serialVersionUID = -8570629720364731325L;
		
		private ClientResponse _response;

		public RestException(String message, ClientResponse response) {
			super(message);
			
			_response = response;
		}

		public ClientResponse getResponse() {
			return _response;
		}

	}
