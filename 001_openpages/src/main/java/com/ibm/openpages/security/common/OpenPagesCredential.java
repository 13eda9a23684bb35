// Stand-in for the container's sign-in: the user name and password of the user signed in on the current request.
package com.ibm.openpages.security.common;

/**
 * The credential of a signed-in user.
 */
public class OpenPagesCredential {

	private final String username;
	private final String password;

	public OpenPagesCredential(String username, String password) {
		this.username = username;
		this.password = password;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}
}
