package com.ibm.openpages.api.service.local.messaging.rabbit;

/**
 * Represents a RabbitMQ change event
 *
 */
public interface IMQEventMessage {
	
	/**
	 * Gets the change event action.
	 * @return - String representing the change event action.
	 */
	public String getAction();
	
	/**
	 * Gets the change event message type, such as GRC_OBJECT or FIELDGROUP.
	 * @return - String representing change message type.
	 */
	public String getType();
	
	/**
	 * Gets the change event as an object
	 * @return - Object representing the changed event
	 */
	public ObjectChangeMessage getMessage();
	
	/**
	 * Gets the object type of the change event
	 * @return - String representing the object type
	 */
	public String getObjectType();
}
