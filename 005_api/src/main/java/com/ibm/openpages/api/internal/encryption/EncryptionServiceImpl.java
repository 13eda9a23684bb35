/*
 * Encrypts and decrypts strings with a key and cipher settings fixed at construction. Each call
 * builds a fresh EncryptionUtil and sets the provider, algorithm, transformation and, when
 * present, the IV. encryptString hex-encodes the cipher bytes behind {ENC1}; decryptString strips
 * that prefix, hex-decodes, decrypts and reads the result as UTF-8. Checked failures are rethrown
 * as RuntimeException. scrambleKeyBytes hides the encoded key among random bytes.
 */
package com.ibm.openpages.api.internal.encryption;

import com.ibm.openpages.api.encryption.IEncryptionService;
import com.openpages.tool.encrypt.EncryptionUtil;

import java.security.Key;
import java.security.SecureRandom;

import javax.crypto.spec.IvParameterSpec;

import org.bouncycastle145.util.encoders.Hex;

/**
 * Encryption Service implementation that provides functions for encrypting and
 * decrypting data
 */
public final class EncryptionServiceImpl implements IEncryptionService {

	/** String UTF charset name */
	private static final String STRING_CHARSET_UTF8 = "UTF8";

	private String transformationParams;
	/**
	 * Holds the IV as text; its UTF-8 bytes become the IV, and a null value leaves EncryptionUtil
	 * without algorithm parameters.
	 */
	private String ivSalt;
	private String providerClassName;
	private String providerName;
	private String algorithmName;

	private Key theKey;

	/**
	 * Creates the encryption service using the given configuration and encryption
	 * key
	 * 
	 * @param key The secret key to use for encryption and decryption
	 */
	public EncryptionServiceImpl(Key key, String transformationParams, String salt, String providerClassName, String provider, String algorithm) {
		this.theKey = key;
		this.transformationParams = transformationParams;
		this.ivSalt = salt;
		this.providerClassName = providerClassName;
		this.providerName = provider;
		this.algorithmName = algorithm;
	}

	@Override
	public String encryptString(String text) {
		String encodedValue = null;

		// Null input returns null, but an empty string is still encrypted and prefixed.
		if (text != null) {
			try {
				EncryptionUtil eUtil = new EncryptionUtil(providerClassName);
				eUtil.setProvider(providerName);
				eUtil.setAlgorithm(algorithmName);
				eUtil.setTransformationParams(transformationParams);

				// Only included if a salt was provided
				if (ivSalt != null) {
					IvParameterSpec iv = new IvParameterSpec(ivSalt.getBytes(STRING_CHARSET_UTF8));
					eUtil.setAlgorithmParams(iv.getIV());
				}

				byte[] encryptedBytes = eUtil.encrypt(text, this.theKey);

				encodedValue = new String(Hex.encode(encryptedBytes), STRING_CHARSET_UTF8);

				encodedValue = ENCRYPTION_PREFIX + encodedValue;
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}

		return encodedValue;
	}

	@Override
	public String decryptString(String text) {
		String decodedValue = null;

		// Null and empty input both return null. A missing prefix is rejected outside the try
		// block, so it surfaces as IllegalArgumentException rather than a wrapped
		// RuntimeException.
		if (text != null && text.length() > 0) {

			if (!text.startsWith(ENCRYPTION_PREFIX))
				throw new IllegalArgumentException("String value does not start with Encryption Prefix.");

			try {
				EncryptionUtil eUtil = new EncryptionUtil(providerClassName);
				eUtil.setProvider(providerName);
				eUtil.setAlgorithm(algorithmName);
				eUtil.setTransformationParams(transformationParams);

				// Only included if a salt was provided in constructor
				if (ivSalt != null) {
					IvParameterSpec iv = new IvParameterSpec(ivSalt.getBytes(STRING_CHARSET_UTF8));
					eUtil.setAlgorithmParams(iv.getIV());
				}

				// remove encryption prefix
				String valueMinusPrefix = text.substring(ENCRYPTION_PREFIX.length());

				// hex decode the value so we have the raw encrypted bytes to decrypt
				byte[] encodedBytes = Hex.decode(valueMinusPrefix.getBytes(STRING_CHARSET_UTF8));

				byte[] decryptedBytes = eUtil.decrypt(encodedBytes, theKey);

				decodedValue = new String(decryptedBytes, STRING_CHARSET_UTF8);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}

		return decodedValue;
	}

	@Override
	public Key getKey() {
		return theKey;
	}

	public byte[] obfuscateKeyBytes(long id, Key key) {

		int size = 512;
		// The cast keeps the low 32 bits, and floorMod keeps the offset in 0..99 even for negative
		// ids: id 12345 gives 45, and id -1 gives 99.
		int offset = Math.floorMod((int) id, 100);
		return scrambleKeyBytes(size, offset, key);
	}

	public byte[] scrambleKeyBytes(int size, int offset, Key key) {
		byte[] keyBytes = key.getEncoded();
		SecureRandom random = new SecureRandom();

		// The buffer is filled with random bytes, then key byte i is written at offset + i +
		// i(i+1)/2, so the gaps grow by one; with offset 0 the key bytes land at 0, 2, 5, 9 and so
		// on.
		byte[] scrambled = new byte[size];
		random.nextBytes(scrambled);
		int targetIndex = offset;
		for (int i = 0; i < keyBytes.length; i++) {
			scrambled[targetIndex] = keyBytes[i];
			targetIndex++;
			targetIndex += i + 1;
		}
		return scrambled;
	}
}
