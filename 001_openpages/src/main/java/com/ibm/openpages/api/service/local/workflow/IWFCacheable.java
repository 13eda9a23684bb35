package com.ibm.openpages.api.service.local.workflow;

/**
 * A super interface to enhance a class with support for caching.
 *
 */
public interface IWFCacheable extends Cloneable {
	/**
	 * @return true if this instance is read only.
	 */
	boolean isObjectInstanceReadOnly();
	/**
	 * Mark this object instance as read only.
	 */
	void setObjectInstanceReadOnly();
	/**
	 * Create a clone of this instance.  
	 * Useful for situations in which you wish to cache an object and prevent modifications of the internal instance but wish to give clients a copy that can be actually updated.
	 * @see #isObjectInstanceReadOnly()
	 * @see #setObjectInstanceReadOnly()
	 * @return new instance of this type copied from <code>this</code>.
	 */
	IWFCacheable clone();
}
