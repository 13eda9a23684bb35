package com.ibm.openpages.api.trigger;

/**
 * This enum represents the Trigger position type. 
 * 'pre' position type specifies that the event occurs before the actual operation while
 * 'post' position type specifies that the event occurs after the actual operation.
 * 
 */
public enum TriggerPositionType {

	/**
	 * getPosition returns the lower-case text, which differs from name(): PRE gives "pre".
	 */
	PRE("pre"),
	POST("post");

	private String position;

	TriggerPositionType(String position) {

		this.position = position;
	}
	public String getPosition() {

		return this.position;
	}

}
