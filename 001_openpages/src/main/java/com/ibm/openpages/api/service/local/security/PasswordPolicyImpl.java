/*
 * Wraps a platform password policy and passes its length limits, strong-password flag and
 * validation check straight through.
 */
package com.ibm.openpages.api.service.local.security;

import com.ibm.openpages.api.PasswordException;
import com.ibm.openpages.api.security.IPasswordPolicy;
import com.openpages.sdk.security.PasswordPolicy;
import com.openpages.sdk.security.PasswordPolicyException;

public class PasswordPolicyImpl implements IPasswordPolicy{
	
	private PasswordPolicy passwordPolicy = null; 

	PasswordPolicyImpl(PasswordPolicy passwordPolicy){
		this.passwordPolicy = passwordPolicy;
	}

	public boolean isEnabled() {
		return false;
	}

	public boolean strongPasswordEnforced() {
		return this.passwordPolicy.isStrongEnabled();
	}

	public int getMaxLength() {
		return this.passwordPolicy.getMaxLength();
	}

	public int getMinLength() {
		return this.passwordPolicy.getMinLength();
	}

	/**
	 * A policy exception is rethrown as the API PasswordException instead of being reported as
	 * false, so false means the password was checked and rejected.
	 */
	public boolean isValidPassword(String userName, String password) {
		boolean validPassword =false;
		try{
			validPassword = this.passwordPolicy.isValid(userName, password);
		}catch (PasswordPolicyException e) {
			throw new PasswordException(e);
		}
		return validPassword;
	}
	
}
