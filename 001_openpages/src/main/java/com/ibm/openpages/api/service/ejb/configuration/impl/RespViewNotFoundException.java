/*
 * Signals that a responsive view could not be found, carrying whatever identified the lookup: the
 * view id, or the type definition, view type and name.
 */
package com.ibm.openpages.api.service.ejb.configuration.impl;

import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.respview.RespViewType;
import com.openpages.aurora.service.common.AuroraException;
import com.openpages.aurora.service.security.AuroraAccessToken;

public class RespViewNotFoundException extends AuroraException {

	private static final long serialVersionUID = -7285628850151668373L;
	
	private Id viewId;
	private Id contentTypeId;
	private RespViewType viewType;
	private String name;
	
	public RespViewNotFoundException(AuroraAccessToken accessToken,
			Id id, Id contentTypeId, RespViewType viewType, String name, Throwable cause) {
		// Every instance uses the same fixed error code and keeps the given cause.
		super(accessToken, 999999999, cause);
		viewId = id;
		this.contentTypeId = contentTypeId;
		this.viewType = viewType;
		this.name = name;
	}

	/**
	 * Fields left null print as null, so a lookup by id alone gives text like "ViewId:<id>,
	 * ContentTypeId:null, ViewType:null, Name:null".
	 */
	public String getViewNameOrId() {
		StringBuilder buf = new StringBuilder();
		buf.append("ViewId:").append(viewId);
		buf.append(", ContentTypeId:").append(contentTypeId);
		buf.append(", ViewType:").append(viewType);
		buf.append(", Name:").append(name);
		
		return buf.toString();
	}
}
