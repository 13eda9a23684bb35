/*
 * Tracks, per thread, which workflow transitions are in progress, keyed by resource id, recording
 * the process id, the version id and the target activity id. initialize adds an entry, creating
 * the thread's map on first use. getTransitionInfo reads an entry and returns null when the thread
 * has none. reset removes it, so callers pair initialize and reset on the same thread.
 */
package com.ibm.openpages.api.service.ejb.workflow.impl;

import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.service.local.workflow.WFActivityInstanceImpl;
import com.ibm.openpages.api.workflow.IWFProcess;

import java.util.HashMap;
import java.util.Map;

public class WFTransitionContextInfo {

	private final Id processId;
	private final Id processVersionId;
	private final Id activityId;

	public WFTransitionContextInfo(Id processId, Id processVersionId, Id activityId) {
		super();
		this.processId = processId;
		this.processVersionId = processVersionId;
		this.activityId = activityId;
	}

	/**
	 * The thread-local is removed once its map empties, so a thread that is done keeps no map.
	 */
	private static ThreadLocal<Map<Id, WFTransitionContextInfo>> workflowTransitionInProgress = new ThreadLocal<>();

	public static WFTransitionContextInfo getTransitionInfo(Id resourceId){
		return workflowTransitionInProgress.get() != null ? workflowTransitionInProgress.get().get(resourceId) : null;
	}


	public static void initialize(IWFProcess proc, WFActivityInstanceImpl newActivityInstance) {

		Map<Id,WFTransitionContextInfo> map = workflowTransitionInProgress.get();

		if(map == null){
			map = new HashMap<>();
			workflowTransitionInProgress.set(map);
		}

		// Nothing is recorded without a process, its version id or a new instance, although the
		// map is still created.
		if(proc!=null && proc.getProcessVersionId() != null && newActivityInstance != null){
			// A later transition on the same resource overwrites the earlier entry.
			map.put(
					proc.getResourceId(),
					new WFTransitionContextInfo(
							proc.getId(),
							proc.getProcessVersionId(),
							newActivityInstance.getActivityId()
							)
					);
		}
	}

	public static void reset(Id resourceId) {
		Map<Id,WFTransitionContextInfo> map = workflowTransitionInProgress.get();

		if(map != null){
			map.remove(resourceId);
			if(map.isEmpty()){
				workflowTransitionInProgress.remove();
			}
		}
	}

	public Id getProcessId() {
		return processId;
	}

	public Id getProcessVersionId() {
		return processVersionId;
	}

	public Id getActivityId() {
		return activityId;
	}

}
