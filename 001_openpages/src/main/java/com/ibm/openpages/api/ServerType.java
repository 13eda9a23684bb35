package com.ibm.openpages.api;

/**
 * Server type enumeration.
 */
public enum ServerType {
	/**
	 * WebSphere is the sole constant, so every ServerType value equals it.
	 */
	WebSphere
} ;
