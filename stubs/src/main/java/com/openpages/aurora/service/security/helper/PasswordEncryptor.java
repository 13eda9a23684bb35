// Stand-in for the platform's PasswordEncryptor: a password in its stored form, "[AES]" and the Base64 of its AES encryption with the system key.
package com.openpages.aurora.service.security.helper;

import com.openpages.aurora.service.security.SecurityUtil;
import com.openpages.aurora.service.util.Base64Util;
import com.openpages.tool.encrypt.EncryptionUtil;

import java.security.GeneralSecurityException;

import javax.crypto.spec.SecretKeySpec;

public class PasswordEncryptor {

    static final String AES_PREFIX = "[AES]";

    public static String encrypt(String password) throws PasswordEncryptionException {
        try {
            return AES_PREFIX + Base64Util.encode(cipher().encrypt(password, key()));
        }
        catch (GeneralSecurityException e) {
            throw new PasswordEncryptionException(e.getMessage());
        }
    }

    static EncryptionUtil cipher() {
        EncryptionUtil cipher = new EncryptionUtil(null);
        cipher.setAlgorithm("AES");
        cipher.setTransformationParams("AES/CBC/PKCS5Padding");
        return cipher;
    }

    static SecretKeySpec key() {
        return new SecretKeySpec(SecurityUtil.getEncryptionKey(SecurityUtil.SYSTEM_KEY), "AES");
    }
}
