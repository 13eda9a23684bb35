// Stand-in for the platform's PasswordDecryptor: the password of a stored form ("[AES]" or "[EXAES]" and the Base64 of the encryption with the system key).
package com.openpages.aurora.service.security.helper;

import com.openpages.aurora.service.util.Base64Util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

public class PasswordDecryptor {

    static final String EXAES_PREFIX = "[EXAES]";

    public static String decrypt(String stored) throws PasswordDecryptionException {
        String data = stored.startsWith(PasswordEncryptor.AES_PREFIX) ? stored.substring(PasswordEncryptor.AES_PREFIX.length())
            : stored.startsWith(EXAES_PREFIX) ? stored.substring(EXAES_PREFIX.length()) : null;
        if (data == null) {
            throw new PasswordDecryptionException("Not an encrypted password");
        }
        try {
            return new String(PasswordEncryptor.cipher().decrypt(Base64Util.decode(data), PasswordEncryptor.key()),
                StandardCharsets.UTF_8);
        }
        catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new PasswordDecryptionException(e.getMessage());
        }
    }
}
