// Stand-in for the platform's security token helper: an encrypted token naming the signed-in user (and, if asked, the time) for a partner application.
package com.openpages.apps.common.security;

import com.openpages.sdk.OpenpagesSession;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SecurityTokenUtil {

    /**
     * The token is "user=NAME;application=APP;target=TARGET[;time=MILLIS]" encrypted (CBC, random IV put first) with
     * the algorithm named (e.g. "AES") under a key made from the SHA-256 of the shared key text, then Base64.
     */
    public static String generateEncryptedToken(OpenpagesSession session, String applicationId, String key, String target, boolean includeTime, String algorithm) {
        StringBuilder token = new StringBuilder();
        token.append("user=").append(session.getUserName());
        token.append(";application=").append(applicationId);
        token.append(";target=").append(target);
        if (includeTime) {
            token.append(";time=").append(System.currentTimeMillis());
        }
        try {
            Cipher cipher = Cipher.getInstance(algorithm + "/CBC/PKCS5Padding");
            byte[] keyBytes = MessageDigest.getInstance("SHA-256").digest((key == null ? "" : key).getBytes(StandardCharsets.UTF_8));
            byte[] iv = new byte[cipher.getBlockSize()];
            new SecureRandom().nextBytes(iv);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, 0, 16, algorithm), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(token.toString().getBytes(StandardCharsets.UTF_8));
            byte[] result = new byte[iv.length + encrypted.length];
            System.arraycopy(iv, 0, result, 0, iv.length);
            System.arraycopy(encrypted, 0, result, iv.length, encrypted.length);
            return Base64.getEncoder().encodeToString(result);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException("Cannot encrypt the token with " + algorithm, e);
        }
    }
}
