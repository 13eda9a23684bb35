package com.ibm.openpages.api.security;

import com.ibm.openpages.api.metadata.Id;

import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Represents a user in the system
 */
public interface IUser extends ISecurityPrincipal {
	/**
	 * Changes the user's password. This should only be called by the user or a system administrator.
	 * @param newPassword the new password for the user
	 */
	void changePassword(String newPassword) ;
	
	/**
	 * verify if the user is a member of the specified group (available only to system
	 * administrator
	 * 
	 * @param group the group to check for
	 * @return true if the user is a member of the specified group
	 */
	boolean isMember(IGroup group);

	/**
	 * Update the user with the new properties.
	 */
	void update();

	/**
	 * verify if the user is a security administrator
	 * 
	 * @return true if the user is a security administrator
	 */	
	boolean isSecurityAdministrator();
	/**
	 * returns the first name of the user
	 * 
	 * @return user's first name
	 */
	String getFirstName();
	/**
	 * sets the first name of the user
	 * 
	 * @param firstName first name of user
	 */
	void setFirstName(String firstName);
	/**
	 * returns the last name of the user
	 * 
	 * @return user's last name
	 */
	String getLastName();
	/**
	 * sets the last name of the user
	 * 
	 * @param lastName last name of user
	 */
	void setLastName(String lastName);
	/**
	 * returns the middle name of the user
	 * 
	 * @return user's middle name
	 */
	String getMiddleName();
	/**
	 * sets the middle name of the user
	 * 
	 * @param middleName middle name of user
	 */
	void setMiddleName(String middleName);
	/**
	 * returns the date password was created <br>
	 * 
	 * @return date password was created
	 */	
	Date passwordCreatedOn();
	/**
	 * returns number of days remaining before password expires<br> 
	 * return 0, if expiry date is the same day<br>
	 * returns a negative value, if expiry date has passed<br>
	 * 
	 * @return number of days remaining before password expires
	 */	
	int passwordExpiresInDays();
	/**
	 * sets the number of days after which password expires<br> 
	 * set to 0 for the password to expire today<br>
	 * set to a negative value, if password has expired<br>
	 * 
	 * @param expiryDays the number of days after which password expires
	 */
	void setPasswordExpiresInDays(Integer expiryDays);
	/**
	 * returns true whether the password can be changed <br>
	 * 
	 * @return true whether the password can be changed
	 */	
	boolean canChangePassword();
	/**
	 * allow or disallow user to be able to change<br> 
	 * their password<br>
	 * 
	 * @param canChangePassword allow or disallow user to be able to change their password
	 */
	void setCanChangePassword(Boolean canChangePassword);
	/**
	 * returns true whether password is temporary <br>
	 * 
	 * @return true whether password is temporary
	 */	
	boolean isTemporaryPassword();
	/**
	 * set or reset whether password is temporary<br>
	 * 
	 * @param isTemporaryPassword whether password is temporary
	 */
	void setIsTemporaryPassword(Boolean isTemporaryPassword);

	/**
	 * returns true if the password was last modified outside of the application<br>
	 * 
	 * @return true if the password was last modified outside of the application
	 */	
	boolean isPasswordChangeFromAdmin();

	/**
	 * locks the account<br>
	 * Can only be called by the system administrator or a
	 * security administrator of the user<br>
	 */	
	void lock();
	/**
	 * unlocks the account<br>
	 * Can only be called by the system administrator or a
	 * security administrator of the user<br>
	 */	
	void unlock();

	/**
	 * set the user locale<br>
	 * Can only be called by the system administrator or a
	 * security administrator of the user<br>
	 */		
	void setLocale(Locale locale);
	
	/**
	 * Get the role assignments for this user
	 * 
	 * @return an iterator to the role assignments
	 *         The iterator returned is read-only (cannot be used to remove elements from the group)
	 */
	Iterator<IRoleAssignment> getRoleAssignments();
	
	/**
	 * Get the role templates for this user
	 * 
	 * @return an iterator to the role templates
	 *         The iterator returned is read-only (cannot be used to remove elements from the group)
	 */
	Iterator<IRoleTemplate> getRoleTemplates();
	
	/**
	 * get the email address of the user
	 * 
	 * @return a user email address
	 */
	String getEmailAddress();
	
	/**
	 * Set the email address of the user to the supplied email address
	 * 
	 * @param emailAddress a user email address
	 */
	void setEmailAddress(String emailAddress);
	
	/**
	 * get the description of the user
	 * 
	 * @return a user description
	 */
	String getDescription();
	
	/**
	 * Set the description of the user to the supplied value
	 * 
	 * @param description a user description
	 */
	void setDescription(String description);
	
	/**
	 * Gets the administrators level of the user which defines what actions the administrator can perform
	 * 
	 * @return administrators level of the user
	 */
	int getAdminLevel();
	/**
	 * Gets the Id of the object
	 * @return the Id, or null if the object has no Id
	 */
	@Override
	Id getId();
	
	/**
	 * Tells whether user was locked
	 * @return true if user was locked
	 */
	public boolean isLocked();

	/**
	 * @return the password creation date
	 */
	public Date getPasswordCreationDate();
	
	/**
	 * Get the groups of which this user is a member
	 * 
	 * @return the iterator to the groups that the user is a member
	 *         The iterator returned is read-only (cannot be used to remove elements from the group)
	 */
	public Iterator<IGroup> getGroups();
	
	/**
	 * Get the group Ids that this user is associated with
	 * 
	 * @return list of group Ids
	 */
	List<com.ibm.openpages.api.metadata.Id> getGroupIds();
	
	/**
	 * Get the user friendly name of the user
	 * 
	 * @return the user friendly name of the user in proper locale of the current loggedin OP user
	 */
	String getDisplayName();
	
	
	/**
	 * Get the user friendly name of the user 
	 * 
	 * @param desiredLocale The locale to be used to retrieve user name
	 * 
	 * @return the user friendly name of the user in proper locale of the input locale
	 */
	String getDisplayName(Locale desiredLocale);
	
}
