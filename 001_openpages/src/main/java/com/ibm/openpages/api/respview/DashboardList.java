/*
 * Serializable holder for a list of dashboard views and a total result count, each set through its
 * own plain accessor.
 */
package com.ibm.openpages.api.respview;

import java.io.Serializable;
import java.util.List;

/**
 * List representation of dashboards.
 */
public class DashboardList implements Serializable {

	private static final long serialVersionUID = -6707829430424679425L;

	private List<IDashboardView> dashboards;
	/**
	 * Defaults to 0 and is never computed from the list, so it can differ from the list's size.
	 */
	private int totalResultCount = 0;
	
	public List<IDashboardView> getDashboards() {
		return dashboards;
	}

	public void setDashboards(List<IDashboardView> dashboards) {
		this.dashboards = dashboards;
	}
	
	public int getTotalResultCount() {
		return totalResultCount;
	}

	public void setTotalResultCount(int totalResultCount) {
		this.totalResultCount = totalResultCount;
	}
}
