package com.ibm.openpages.api.encryption;

import java.security.Key;

public interface IEncryptionService {

	/** Prefix encrypted values with the ENCRYPTION_PREFIX */
	final static String ENCRYPTION_PREFIX = "{ENC1}";

	/**
	 * Encrypt the given string value using the algorithm parameters and the
	 * specified security key. If the <code>source</code> value is <code>null</code>,
	 * <code>null</code> is returned.
	 * 
	 * @param source String to encrypt
	 * @return The encrypted String value with the ENCRYPTION_PREFIX
	 */
	public String encryptString(String source);

	/**
	 * Decrypts the value using the algorithm parameters and security key. If the
	 * <code>source</code> value is <code>null</code> or an empty string, null is
	 * returned; if it does not start with the ENCRYPTION_PREFIX string value, an
	 * exception is thrown.
	 * 
	 * @param source Value to decrypt
	 * @return the decrypted string value
	 */
	public String decryptString(String source);

	/**
	 * 
	 * @return The key associated with this encryption service
	 * 
	 *         WARNING: If not used appropriately and care may data be exposed. Very
	 *         much an 'expert key'
	 */
	public Key getKey();

}
