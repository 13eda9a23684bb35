/*
 * Holds a user's or group's settings in one mutable object: name, email, locale, enabled and
 * hidden flags, and description. Package-private constructors set the name and optionally the
 * locale and email, and the public setters change any field without validation.
 */
package com.ibm.openpages.api.security;

import java.util.Locale;

/**
 * Security Principal information
 *
 */
public class SecurityPrincipalInfo {
	private String systemName;
	private String email;
	/**
	 * These defaults hold unless a constructor or setter replaces them. The name-only constructor
	 * keeps Locale.US, enabled true and hidden false.
	 */
	private Locale locale = Locale.US;
	private boolean enabled = true;
	private boolean isHidden = false;
	private String description;
	
	SecurityPrincipalInfo(
			String systemName) {
		this.systemName = systemName;
	}
	
	SecurityPrincipalInfo(
			String systemName,
			Locale locale) {
		this.systemName = systemName;
		// This replaces the US default even with null, so a null argument makes getLocale return
		// null.
		this.locale = locale;
	}

	SecurityPrincipalInfo(
			String systemName,
			Locale locale,
			String email) {
		// Chains to the two-argument constructor so the name and locale are set the same way
		// before the email.
		this(systemName,locale);
		this.email = email;
	}
	
	public Locale getLocale() {
		return locale;
	}
	public void setLocale(Locale userLocale) {
		this.locale = userLocale;
	}
	public String getName() {
		return systemName;
	}
	public void setName(String systemName) {
		this.systemName = systemName;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String userEmail) {
		this.email = userEmail;
	}
	public boolean isEnabled() {
		return enabled;
	}
	
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isHidden() {
		return isHidden;
	}

	public void setHidden(boolean isHidden) {
		this.isHidden = isHidden;
	}
	/**
	 * get the description of the security principal
	 * 
	 * @return a description
	 */
	public String getDescription() {
		return description;
	}
	/**
	 * Set the description of the security principal to the supplied value
	 * 
	 * @param description a description
	 */
	public void setDescription(String description) {
		this.description = description;
	}
}
