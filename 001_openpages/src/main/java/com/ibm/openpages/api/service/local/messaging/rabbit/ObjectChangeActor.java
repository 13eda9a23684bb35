package com.ibm.openpages.api.service.local.messaging.rabbit;

/**
 * The user behind an object change event. RabbitMQMessageHandler's mapper writes the fields
 * directly.
 *
 */
public class ObjectChangeActor {

	/** The user's actor id */
	private String userId;

	/** The user's name */
	private String userName;

	/** The user's IAM id */
	private String iamId;

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setIamId(String iamId) {
		this.iamId = iamId;
	}

}
