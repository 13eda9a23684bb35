// Stand-in for the platform's ConfigurationUtil: encrypts and decrypts configuration values (AES, Base64) with the key the key-store properties name, or the system key.
package com.openpages.aurora.service.util;

import com.openpages.aurora.service.security.KeyStoreUtil;
import com.openpages.aurora.service.security.SecurityUtil;
import com.openpages.tool.encrypt.EncryptionUtil;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Properties;

import javax.crypto.spec.SecretKeySpec;

/**
 * AES-encrypts or decrypts a value as Base64 with the key named by the key-store properties' key
 * id. A null value passes through as null, and the one-argument decrypt loads those properties
 * itself and reports a failure as an IOException.
 */
public class ConfigurationUtil {

    public static String encrypt(String value, Properties keyStoreProperties) {
        try {
            return value == null ? null : Base64Util.encode(cipher().encrypt(value, key(keyStoreProperties)));
        }
        catch (GeneralSecurityException e) {
            throw new IllegalStateException("Cannot encrypt the value", e);
        }
    }

    public static String decrypt(String value, Properties keyStoreProperties) {
        try {
            return value == null ? null
                : new String(cipher().decrypt(Base64Util.decode(value), key(keyStoreProperties)), StandardCharsets.UTF_8);
        }
        catch (GeneralSecurityException e) {
            throw new IllegalStateException("Cannot decrypt the value", e);
        }
    }

    public static String decrypt(String value) throws IOException {
        try {
            return decrypt(value, KeyStoreUtil.getKeyStoreProperties());
        }
        catch (IllegalStateException e) {
            throw new IOException(e.getMessage(), e.getCause());
        }
    }

    private static EncryptionUtil cipher() {
        EncryptionUtil cipher = new EncryptionUtil(null);
        cipher.setAlgorithm("AES");
        cipher.setTransformationParams("AES/CBC/PKCS5Padding");
        return cipher;
    }

    private static SecretKeySpec key(Properties keyStoreProperties) {
        return new SecretKeySpec(SecurityUtil.getEncryptionKey(keyStoreProperties.getProperty(KeyStoreUtil.KEY_ID)), "AES");
    }
}
