package com.ibm.openpages.api.service.local.security;

import com.ibm.openpages.api.security.ISecurityPrincipal;
import com.ibm.openpages.api.security.IUser;

/**
 * This class represents a single entry of an access control list.
 */
public class AccessControlEntry {

	/**
	 * Every flag starts false, and each canX method answers from its own flag.
	 */
	private boolean canRead = false;
	private boolean canWrite = false;
	private boolean canDelete = false;
	private boolean canRelate = false;
	private boolean canManage = false;
	private ISecurityPrincipal securityPrincipal = null;

	/**
	 * @param user - specify user or group.
	 * @return boolean indicating whether the given user has read permissions.
	 */
	public boolean canRead(IUser user) {
		// The user argument does not change the result. The answer depends only on this entry's
		// flag.
		return canRead;
	}

	/**
	 * @param user - specify user or group.
	 * @return boolean indicating whether the given user has write permissions.
	 */
	public boolean canWrite(IUser user) {
		return canWrite;
	}

	/**
	 * @param user - specify user or group.
	 * @return boolean indicating whether the given user has delete permissions.
	 */
	public boolean canDelete(IUser user) {
		return canDelete;
	}

	/**
	 * @param user
	 * @return boolean indicating whether the given user has relate permissions.
	 */
	public boolean canRelate(IUser user) {
		return canRelate;
	}

	/**
	 * @param user
	 * @return boolean indicating whether the given user has manage permissions.
	 */
	public boolean canManage(IUser user) {
		return canManage;
	}

	/**
	 * @return the security principal assigned to this entry.
	 */
	public ISecurityPrincipal getSecurityPrincipal() {
		// Null unless a principal has been assigned to this entry.
		return securityPrincipal;
	}
}
