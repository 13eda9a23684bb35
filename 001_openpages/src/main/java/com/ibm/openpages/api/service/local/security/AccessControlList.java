package com.ibm.openpages.api.service.local.security;

import com.ibm.openpages.api.security.IUser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This class represents the access control list (ACL) associated with an OpenPages object.
 */
public class AccessControlList {

	/**
	 * Starts empty. Entries are appended in order and iterated in that order.
	 */
	private List<AccessControlEntry> accessControlList = new ArrayList<AccessControlEntry>();

	/**
	 * @param user - specify user or group.
	 * @return boolean indicating whether the given user has read permissions.
	 */
	public boolean canRead(IUser user) {
		return false;
	}

	/**
	 * @param user - specify user or group.
	 * @return boolean indicating whether the given user has write permissions.
	 */
	public boolean canWrite(IUser user) {
		return false;
	}

	/**
	 * @param user - specify user or group.
	 * @return boolean indicating whether the given user has delete permissions.
	 */
	public boolean canDelete(IUser user) {
		return false;
	}

	/**
	 * @param user
	 * @return boolean indicating whether the given user has relate permissions.
	 */
	public boolean canRelate(IUser user) {
		return false;
	}

	/**
	 * @param user
	 * @return boolean indicating whether the given user has manage permissions.
	 */
	public boolean canManage(IUser user) {
		return false;
	}

	/**
	 * @return an iterator for all the access control entries in this list.
	 */
	public Iterator<AccessControlEntry> getEntries() {
		// The iterator runs over the internal list itself, not a copy, so calling remove() on it
		// changes this list.
		return accessControlList.iterator();
	}
}
