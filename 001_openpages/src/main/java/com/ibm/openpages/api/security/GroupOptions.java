package com.ibm.openpages.api.security;

/**
 * This class defines options for a group
 */
public class GroupOptions {
	
	/**
	 * Defaults to true, so the no-argument constructor and any instance left unset include member
	 * details.
	 */
	private boolean includeMembers = true;
	
	/**
	 * Default constructor. Member details will be included
	 */
	public GroupOptions() {

	}

	/**
	 * Constructor
	 * @param includeMembers includes the group members details
	 */
	public GroupOptions(boolean includeMembers) {
		this.includeMembers = includeMembers;
	}
	
	/**
	 * @return true if member details are included, false otherwise
	 */
	public boolean isIncludeMembers() {
		return includeMembers;
	}

	/**
	 * @param includeMembers true if member details are to be included, false otherwise
	 */
	public void setIncludeMembers(boolean includeMembers) {
		this.includeMembers = includeMembers;
	}

}
