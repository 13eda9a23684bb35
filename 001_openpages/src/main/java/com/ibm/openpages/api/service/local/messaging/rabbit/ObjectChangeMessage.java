package com.ibm.openpages.api.service.local.messaging.rabbit;

import java.util.Date;

/**
 * The body of an object change event: what happened, to which object, by whom and when it
 * was published. RabbitMQMessageHandler's mapper writes the fields directly.
 *
 */
public class ObjectChangeMessage implements IChangeMessage {

	/** The event, e.g. update */
	private String event;

	/** The changed object */
	private ObjectChangeDetails details;

	/** The user who made the change */
	private ObjectChangeActor actor;

	/** When the message was built */
	private Date publishedDate;

	public void setEvent(String event) {
		this.event = event;
	}

	public ObjectChangeDetails getDetails() {
		return details;
	}

	public void setDetails(ObjectChangeDetails details) {
		this.details = details;
	}

	public void setActor(ObjectChangeActor actor) {
		this.actor = actor;
	}

	public void setPublishedDate(Date publishedDate) {
		this.publishedDate = publishedDate;
	}

}
