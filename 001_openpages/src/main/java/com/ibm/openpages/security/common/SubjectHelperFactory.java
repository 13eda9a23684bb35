// Stand-in for the container's sign-in: the credential set for the current thread by the sign-in in front of the program.
package com.ibm.openpages.security.common;

/**
 * Hands out the subject helper. The sign-in in front of the program sets the credential of the
 * signed-in user for the thread that serves the request, and clears it when the request is done.
 */
public final class SubjectHelperFactory {

	private static final ThreadLocal<OpenPagesCredential> CREDENTIAL = new ThreadLocal<OpenPagesCredential>();

	private static final ISubjectHelper HELPER = new ISubjectHelper() {

		@Override
		public OpenPagesCredential getOpenPagesCredential() {
			return CREDENTIAL.get();
		}

		@Override
		public String getUserPrincipal() {
			OpenPagesCredential credential = CREDENTIAL.get();
			return credential == null ? null : credential.getUsername();
		}
	};

	private SubjectHelperFactory() {
	}

	public static ISubjectHelper getInstance() {
		return HELPER;
	}

	/**
	 * Sets the credential of the user signed in on the current thread.
	 *
	 * @param credential the credential, or null to clear it
	 */
	public static void setCredential(OpenPagesCredential credential) {
		if (credential == null) {
			CREDENTIAL.remove();
		}
		else {
			CREDENTIAL.set(credential);
		}
	}
}
