package com.ibm.openpages.api.security;

/**
 * Group information, used to create a group
 *
 */
public class GroupInfo extends SecurityPrincipalInfo {
	private int level;

	/**
	 * Creates the information of a group with the given name. The group is enabled and
	 * not hidden unless set otherwise.
	 *
	 * @param name the name of the group
	 */
	public GroupInfo(String name) {
		super(name);
	}

	/**
	 * get the administrator level of the group
	 *
	 * @return the administrator level
	 */
	public int getLevel() {
		return level;
	}

	/**
	 * Set the administrator level of the group
	 *
	 * @param level the administrator level
	 */
	public void setAdminLevel(int level) {
		this.level = level;
	}
}
