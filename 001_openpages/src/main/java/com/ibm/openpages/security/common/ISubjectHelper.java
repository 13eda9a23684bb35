// Stand-in for the container's sign-in: reads who is signed in on the current request.
package com.ibm.openpages.security.common;

/**
 * Reads the signed-in user of the current request.
 */
public interface ISubjectHelper {

	/**
	 * Returns the credential of the signed-in user.
	 *
	 * @return the credential, or null if no credential was set
	 */
	OpenPagesCredential getOpenPagesCredential();

	/**
	 * Returns the name of the signed-in user.
	 *
	 * @return the user name, or null if nobody is signed in
	 */
	String getUserPrincipal();
}
