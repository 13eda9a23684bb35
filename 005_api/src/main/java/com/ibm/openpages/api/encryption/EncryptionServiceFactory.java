/*
 * Builds a DESede/CBC encryption service from a properties file. getEncryptionServiceInstance
 * reads the keystore path, key alias, key password and store password, decrypts any value that
 * starts with {3DES} through CryptUtil, and rejects a missing one through checkPropertyIsNull.
 * getKeyFromKeyStore then opens a JCEKS keystore and takes out the key. The password arrays are
 * wiped once the key is loaded, and the key, cipher settings, an all-zero IV and the provider
 * names are passed to EncryptionServiceImpl.
 */
package com.ibm.openpages.api.encryption;

import com.ibm.openpages.api.internal.encryption.EncryptionServiceImpl;
import com.openpages.tool.encrypt.CryptUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.Arrays;
import java.util.Properties;

public final class EncryptionServiceFactory {
	private static final String ZERO_BYTE_IV = "\0\0\0\0\0\0\0\0";
	private static final String KEYSTORE_TYPE = "jceks";
	private static final String PROVIDER_CLASS = "org.bouncycastle145.jce.provider.BouncyCastleProvider";
	private static final String PROVIDER_NAME = "CAMCryptoBC";
	private static final String SYSTEM_ENCRYPT_PREFIX = "{3DES}";

	EncryptionServiceFactory() {
	}

	/**
	 * 
	 * @return Returns the IEncryptionService that provides functions for
	 *         encrypting and decrypting strings using the specified keystore and
	 *         key.
	 * @throws KeyStoreException
	 * @throws NoSuchAlgorithmException
	 * @throws CertificateException
	 * @throws UnrecoverableKeyException
	 * @throws IOException
	 */
	public static IEncryptionService getEncryptionServiceInstance(final String propertyFilePath) throws IOException, UnrecoverableKeyException, KeyStoreException, NoSuchAlgorithmException,
			CertificateException {

		// read the property file
		FileInputStream in = null;
		// A missing file raises FileNotFoundException from the stream constructor before any
		// property is read; an error while closing is swallowed, so it cannot hide an exception
		// from load.
		Properties props = new Properties();
		try {
			File propFile = new File(propertyFilePath);
			in = new FileInputStream(propFile);
			props.load(in);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// don't care
				}
			}
		}

		// set up keystore variables
		String keyStoreFile = null;
		String keyAlias = null;
		char[] keyPassword = null;
		char[] storePassword = null;

		String rawKeyStore = props.getProperty("keystore.path");
		keyStoreFile = rawKeyStore;
		// The raw value is kept unless it carries the prefix; a null property skips decryption, so
		// the check below reports it by name.
		if (rawKeyStore != null && rawKeyStore.startsWith(SYSTEM_ENCRYPT_PREFIX)) {
			keyStoreFile = CryptUtil.decrypt(rawKeyStore);
		}
		checkPropertyIsNull("keystore.path", keyStoreFile);

		String rawKeyAlias = props.getProperty("key.alias");
		keyAlias = rawKeyAlias;
		if (rawKeyAlias != null && rawKeyAlias.startsWith(SYSTEM_ENCRYPT_PREFIX)) {
			keyAlias = CryptUtil.decrypt(rawKeyAlias);
		}
		checkPropertyIsNull("key.alias", keyAlias);

		String rawKeyPassword = props.getProperty("key.password");
		// Passwords become char arrays so they can be zeroed after the keystore is read; a
		// prefixed value is decrypted first and replaces the array made from the raw text.
		if (rawKeyPassword != null) {
			keyPassword = rawKeyPassword.toCharArray();

			if (rawKeyPassword.startsWith(SYSTEM_ENCRYPT_PREFIX)) {
				keyPassword = CryptUtil.decrypt(rawKeyPassword).toCharArray();
			}
		}
		checkPropertyIsNull("key.password", keyPassword);

		String rawStorePassword = props.getProperty("store.password");
		if (rawStorePassword != null) {
			storePassword = rawStorePassword.toCharArray();

			if (rawStorePassword.startsWith(SYSTEM_ENCRYPT_PREFIX)) {
				storePassword = CryptUtil.decrypt(rawStorePassword).toCharArray();
			}
		}
		checkPropertyIsNull("store.password", storePassword);

		// Loads the key specified in the keystore
		java.security.Key customKey = getKeyFromKeyStore(keyStoreFile, keyAlias, storePassword, keyPassword);

		// The passwords are needed only to open the keystore and recover the key, so they are
		// overwritten with NUL characters as soon as getKeyFromKeyStore returns.
		if (storePassword != null) {
			Arrays.fill(storePassword, '\0');
		}
		if (keyPassword != null) {
			Arrays.fill(keyPassword, '\0');
		}

		String transformationParameters = "DESede/CBC/PKCS5Padding";
		String algorithmName = "DESede";

		// Eight zero bytes, one DESede block; as UTF-8 they decode to eight NUL characters, which
		// EncryptionServiceImpl encodes back to the same eight bytes for its IvParameterSpec.
		byte[] ivBytes = { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };
		String initializationVector = new String(ivBytes, "UTF8");

		return new EncryptionServiceImpl(customKey, transformationParameters, initializationVector, PROVIDER_CLASS, PROVIDER_NAME, algorithmName);
	}

	/**
	 * The stream is closed even if load fails; a wrong store password makes load throw, a wrong
	 * key password raises UnrecoverableKeyException, and KeyStore.getKey returns null when the
	 * alias is absent.
	 */
	private static java.security.Key getKeyFromKeyStore(final String keyStorePath, final String keyAlias, final char[] keyStorePassword, final char[] keyPassword)
			throws KeyStoreException, FileNotFoundException, IOException, NoSuchAlgorithmException, CertificateException, UnrecoverableKeyException {

		// Using the jceks keystore
		KeyStore keystore = KeyStore.getInstance(KEYSTORE_TYPE);

		// load the keystore data into the KeyStore object
		char[] storePasswordChars = keyStorePassword;
		FileInputStream fis = new FileInputStream(keyStorePath);
		try {
			keystore.load(fis, storePasswordChars);
		} finally {
			fis.close();
		}

		// return the loaded key
		java.security.Key key = keystore.getKey(keyAlias, keyPassword);
		return key;
	}

	/**
	 * Properties are checked in the order keystore.path, key.alias, key.password, store.password,
	 * so only the first missing one is named in the exception.
	 */
	private static void checkPropertyIsNull(String propertyName, Object value) throws IllegalArgumentException {
		if (value == null) {
			throw new IllegalArgumentException("Property '" + propertyName + "' was not found in property file");
		}
	}

}
