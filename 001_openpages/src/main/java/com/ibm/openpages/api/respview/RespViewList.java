/*
 * Serializable holder for a list of RESP views and a total result count, kept by separate plain
 * accessors.
 */
package com.ibm.openpages.api.respview;

import java.io.Serializable;
import java.util.List;

public class RespViewList implements Serializable {
	private static final long serialVersionUID = 1005166452747357327L;
	
	private List<IRespView> respViews;
	/**
	 * Defaults to 0; the list stays null until setRespViews is called.
	 */
	private int totalResultCount = 0;
    
	
	public List<IRespView> getRespViews() {
		return respViews;
	}

	public void setRespViews(List<IRespView> respViews) {
		this.respViews = respViews;
	}
	
	public int getTotalResultCount() {
		return totalResultCount;
	}

	public void setTotalResultCount(int totalResultCount) {
		this.totalResultCount = totalResultCount;
	}
}
