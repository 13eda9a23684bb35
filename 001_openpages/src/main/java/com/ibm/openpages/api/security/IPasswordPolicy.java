package com.ibm.openpages.api.security;

/**
 * Defines the password policy configured in the GRC object model.
 * 
 * Use the method getPasswordPolicy in ISecurityService to obtain an instance
 * of {@link IPasswordPolicy}
 * <pre>
 * {@code
 * public static void refreshPasswordInformation() {
 *		APISession apiSession = new APISession("username", "password", null, null);
 *		ISecurityFactory securityFactory = apiSession.getFactory(ISecurityFactory.class);
 *		ISecurityService securityService = securityFactory.getSecurityService();
 *		IPasswordPolicy passwordPolicy = securityService.getPasswordPolicy();
 *		
 *		// Determine if password is valid
 *		passwordPolicy.isValidPassword("Password", "Password");
 *		// Determine if strong password should be enforced
 *		passwordPolicy.strongPasswordEnforced();
 *		// Max Length
 *		passwordPolicy.getMaxLength();
 *		// Min Length
 *		passwordPolicy.getMinLength();
 *	}
 * }
 * </pre> 
 * 
 */
public interface IPasswordPolicy {

	/**
	 * The method will perform the validation of the password based on the configured policy
	 * 
	 * @param password - The new password to be set
	 * @param confirmPassword - confirm the new password
	 * @return true : If the password provided matches all the requirements of the policy</br>
	 *         false : If the password does not match the specified requirements
	 */
	boolean isValidPassword(String password, String confirmPassword);
	
	/**
	 * @return true: If Strong Password is to be enforced </br> 
	 *         false : If Strong Password is not to be enforced
	 */
	boolean strongPasswordEnforced();
	
	/**
	 * Returns the maximum length specified in password policy
	 * 
	 * @return maximum length of the password
	 */
	int getMaxLength();
	
	/**
	 * Returns the minimum length specified in password policy
	 * 
	 * @return minimum length of the password
	 */
	int getMinLength();
}
