package com.ibm.openpages.api.security;

import java.util.Locale;

/**
 * User information, used to create a user
 *
 */
public class UserInfo extends SecurityPrincipalInfo {
	private String firstName;
	private String lastName;
	private String middleName;
	private String password;
	private Integer passwordExpiresInDays;
	private boolean temporaryPassword = false;
	private boolean passwordChangeFromAdmin = false;

	/**
	 * Creates the information of a user. The user is enabled and not hidden unless set
	 * otherwise.
	 *
	 * @param name the user name
	 * @param firstName the first name
	 * @param lastName the last name
	 * @param middleName the middle name
	 * @param password the password
	 * @param locale the locale of the user
	 */
	public UserInfo(String name, String firstName, String lastName, String middleName,
			String password, Locale locale) {
		super(name, locale);
		this.firstName = firstName;
		this.lastName = lastName;
		this.middleName = middleName;
		this.password = password;
	}

	public String getFirstName() {
		return firstName;
	}
	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}
	public String getLastName() {
		return lastName;
	}
	public void setLastName(String lastName) {
		this.lastName = lastName;
	}
	public String getMiddleName() {
		return middleName;
	}
	public void setMiddleName(String middleName) {
		this.middleName = middleName;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * get the number of days after which the password expires
	 *
	 * @return the number of days, or null when the password policy decides
	 */
	public Integer getPasswordExpiresInDays() {
		return passwordExpiresInDays;
	}
	public void setPasswordExpiresInDays(Integer passwordExpiresInDays) {
		this.passwordExpiresInDays = passwordExpiresInDays;
	}
	public boolean isTemporaryPassword() {
		return temporaryPassword;
	}
	public void setTemporaryPassword(boolean temporaryPassword) {
		this.temporaryPassword = temporaryPassword;
	}
	public boolean isPasswordChangeFromAdmin() {
		return passwordChangeFromAdmin;
	}
	public void setPasswordChangeFromAdmin(boolean passwordChangeFromAdmin) {
		this.passwordChangeFromAdmin = passwordChangeFromAdmin;
	}
}
