/*
 * Serializable holder for a set of job details together with a total result count.
 */
package com.ibm.openpages.api.scheduler;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SchedulerJobList implements Serializable{
	
	private static final long serialVersionUID = -3094662897199113534L;
	/**
	 * Stays -1 when the one-argument constructor is used, marking that no total was supplied.
	 */
	private int totalResultCount = -1;
	private List<ISchedJobDetail> jobs = new ArrayList<ISchedJobDetail>() ;
	
	/**
	 * @param jobs
	 */
	public SchedulerJobList(List<ISchedJobDetail> jobs){
		super();
		// The list is stored as given, not copied, so later changes by the caller show through
		// getJobs, and null replaces the default empty list.
		this.jobs = jobs;
	}
	
	/**
	 * Constructor
	 * 
	 * @param totalResultCount
	 * @param jobs
	 */
	public SchedulerJobList(int totalResultCount, List<ISchedJobDetail> jobs) {
		this.totalResultCount = totalResultCount;
		this.jobs = jobs;
	}
	
	/**
	 * @return total result count
	 */
	public int getTotalResultCount(){
		return totalResultCount;
	}
	
	public List<ISchedJobDetail> getJobs(){
		return jobs;
	}
}
