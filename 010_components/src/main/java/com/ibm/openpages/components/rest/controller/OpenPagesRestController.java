/*
 * Abstract base for REST controllers that holds one IServiceFactory, which subclasses read through
 * getServiceFactory.
 */
package com.ibm.openpages.components.rest.controller;

import com.ibm.openpages.api.service.IServiceFactory;

public abstract class OpenPagesRestController {
	private IServiceFactory serviceFactory;
	
	public IServiceFactory getServiceFactory() {
		return serviceFactory;
	}

	public void setServiceFactory(IServiceFactory serviceFactory) {
		this.serviceFactory = serviceFactory;
	}

}
