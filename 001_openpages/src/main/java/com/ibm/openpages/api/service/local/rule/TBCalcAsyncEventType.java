/*
 * Lists the kinds of events that trigger an asynchronous calculation. Each kind has a numeric id
 * and two flags: whether it is a queue-building event and whether it is a workflow event.
 * valueOf(int) maps a stored id back to its constant.
 */
package com.ibm.openpages.api.service.local.rule;

public enum TBCalcAsyncEventType {
    /**
     * Object events (ids 1 to 9) set only buildQueue, PROCESS_CALC (100) sets neither flag, and
     * WF_REFRESH events (110 to 114) set only workflow.
     */
    CREATE_W_RELATION(1,true,false),
	UPDATE(2,true,false),
	ASSOC_CHILDREN(3,true,false),
	DISSOC_CHILDREN(4,true,false),
	ASSOC_PARENTS(5,true,false),
	DISSOC_PARENTS(6,true,false),
	DELETE(7,true,false),
	COPY(8,true,false),
	MOVE(9,true,false),
	
	PROCESS_CALC(100,false,false),
	
	WF_REFRESH(110,false,true),
	WF_REFRESH_CHILD(111,false,true),
	WF_REFRESH_PARENT(112,false,true),
	WF_REFRESH_RENAME(113,false,true),
	WF_REFRESH_MOVE(114,false,true)
	;
	
	private int typeId;
	private boolean buildQueue;
	private boolean workflow;

	TBCalcAsyncEventType(int typeId, boolean buildQueue, boolean workflow) {
		this.typeId = typeId;
		this.buildQueue = buildQueue;
		this.workflow = workflow;
	}
	
	public int getTypeId() { return typeId; }
	
	public boolean isWorkflowEvent() { return workflow; }
	
	public boolean isBuildQueueEvent() { return buildQueue; }
	
	/**
	 * Searches the constants in order and returns null for an id that no constant uses, for
	 * example 10.
	 */
	public static TBCalcAsyncEventType valueOf(int typeId) {
		TBCalcAsyncEventType ret = null;
		for (TBCalcAsyncEventType type : TBCalcAsyncEventType.values()) {
			if (type.getTypeId() == typeId) {
				ret = type;
				break;
			}
		}
		return ret;
	}
}
