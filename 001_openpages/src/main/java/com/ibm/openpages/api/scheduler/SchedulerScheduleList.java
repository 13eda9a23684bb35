/*
 * Serializable holder for a set of job schedules together with a total result count.
 */
package com.ibm.openpages.api.scheduler;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SchedulerScheduleList implements Serializable{
	
	private static final long serialVersionUID = -3094662897199113534L;
	/**
	 * Stays -1 when the one-argument constructor is used, marking that no total was supplied.
	 */
	private int totalResultCount = -1;
	private List<ISchedJobSchedule> schedules = new ArrayList<ISchedJobSchedule>() ;
	public SchedulerScheduleList(List<ISchedJobSchedule> schedules){
		super();
		// The given list replaces the default empty list and is not copied, so a null argument
		// leaves the schedules null.
		this.schedules = schedules;
	}
	public SchedulerScheduleList(int totalResultCount, List<ISchedJobSchedule> schedules) {
		this.totalResultCount = totalResultCount;
		this.schedules = schedules;
	}
	public int getTotalResultCount(){
		return totalResultCount;
	}
	public List<ISchedJobSchedule> getSchedules(){
		return schedules;
	}
}
