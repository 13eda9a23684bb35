package com.ibm.openpages.api.service.local.messaging.rabbit;

/**
 * A change event of a GRC object, as published to RabbitMQ. The type, object type and action
 * also make up the message's routing key.
 *
 */
public class GRCObjectEventMessage implements IMQEventMessage {

	/** Change event action, e.g. create */
	private String action;

	/** Change message type, e.g. GRC_OBJECT */
	private String type;

	/** Object type name of the changed object */
	private String objectType;

	/** The message body */
	private ObjectChangeMessage message;

	@Override
	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	@Override
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	@Override
	public String getObjectType() {
		return objectType;
	}

	public void setObjectType(String objectType) {
		this.objectType = objectType;
	}

	@Override
	public ObjectChangeMessage getMessage() {
		return message;
	}

	public void setMessage(ObjectChangeMessage message) {
		this.message = message;
	}

}
