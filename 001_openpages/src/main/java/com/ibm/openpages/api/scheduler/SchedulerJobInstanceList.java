/*
 * Serializable holder for a set of job instances together with a total result count.
 */
package com.ibm.openpages.api.scheduler;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SchedulerJobInstanceList implements Serializable{
	
	private static final long serialVersionUID = 9041999697035869523L;
	/**
	 * Stays -1 when the one-argument constructor is used, marking that no total was supplied.
	 */
	private int totalResultCount = -1;
	private List<ISchedJobInstance> instances = new ArrayList<ISchedJobInstance>() ;
	
	public SchedulerJobInstanceList(List<ISchedJobInstance> instances){
		super();
		// The given list replaces the default empty list and is not copied, so a null argument
		// leaves the instances null.
		this.instances = instances;
	}
	
	public SchedulerJobInstanceList(int totalResultCount, List<ISchedJobInstance> instances) {
		this.totalResultCount = totalResultCount;
		this.instances = instances;
	}
	public int getTotalResultCount(){
		return totalResultCount;
	}
	
	public List<ISchedJobInstance> getInstances(){
		return instances;
	}
}
