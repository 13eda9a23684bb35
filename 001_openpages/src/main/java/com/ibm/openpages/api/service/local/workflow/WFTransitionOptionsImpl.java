/*
 * Carries the comment supplied when a workflow transition is taken. It is a plain mutable holder
 * with no checks, so the comment may be null or empty.
 */
package com.ibm.openpages.api.service.local.workflow;

import com.ibm.openpages.api.workflow.IWFTransitionOptions;

import java.io.Serializable;

public class WFTransitionOptionsImpl implements IWFTransitionOptions, Serializable {
		
	private static final long serialVersionUID = 6754476673878886668L;
	
	private String comment;
	
	public WFTransitionOptionsImpl() {
	}
	
	public WFTransitionOptionsImpl(String comment) {
		this.comment = comment;
	}
	
	@Override
	public String getTransitionComment() {
		return comment;
	}

	@Override
	public void setTransitionComment(String comment) {
		this.comment = comment;
	}	
}
