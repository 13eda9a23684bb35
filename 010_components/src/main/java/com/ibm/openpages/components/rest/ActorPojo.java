package com.ibm.openpages.components.rest;

import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * A user or group as sent to the actor pickers of the UI.
 */
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class ActorPojo {

	private long id;
	private String userName;
	private String firstName;
	private String lastName;
	private String email;
	private String displayName;
	private Boolean isEnabled;
	/**
	 * "user" or "group".
	 */
	private String type;
	/**
	 * Set for groups only, so users leave it out of the JSON.
	 */
	private Boolean isEditable;

	public ActorPojo(long id, String userName, String firstName, String lastName, String email,
			String displayName, Boolean isEnabled, String type) {
		this.id = id;
		this.userName = userName;
		this.firstName = firstName;
		this.lastName = lastName;
		this.email = email;
		this.displayName = displayName;
		this.isEnabled = isEnabled;
		this.type = type;
	}

	public long getId() {
		return id;
	}

	public String getUserName() {
		return userName;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public String getEmail() {
		return email;
	}

	public String getDisplayName() {
		return displayName;
	}

	public Boolean getIsEnabled() {
		return isEnabled;
	}

	public String getType() {
		return type;
	}

	public Boolean getIsEditable() {
		return isEditable;
	}

	public void setIsEditable(boolean isEditable) {
		this.isEditable = isEditable;
	}
}
