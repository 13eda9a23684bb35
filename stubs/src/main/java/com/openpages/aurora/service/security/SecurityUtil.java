// Stand-in for the platform's SecurityUtil: permission checks by actor id, the system user's sign-in, and the encryption keys (the system key fixed, others made afresh each run, kept in memory).
package com.openpages.aurora.service.security;

import com.openpages.aurora.common.objectid.ActorId;
import com.openpages.aurora.service.security.helper.SecurityHelper;
import com.openpages.sdk.OpenpagesLoginException;
import com.openpages.sdk.security.ActorNotFoundException;
import com.openpages.sdk.security.SecurityStore;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class SecurityUtil {

    /** The hidden user the platform's own background work runs as. */
    public static final String SYSTEM_USER = "OPSystem";

    /** The id of the key passwords and configuration values are encrypted with. */
    public static final String SYSTEM_KEY = "system";

    private static final Map<String, byte[]> keys = new HashMap<String, byte[]>();

    public static boolean hasPermission(ActorId actorId, String permission) {
        try {
            return SecurityHelper.hasPermission(
                SecurityStore.getActor(new com.openpages.sdk.security.ActorId(actorId.getId())).getName(), permission);
        }
        catch (ActorNotFoundException e) {
            return false;
        }
    }

    /** A token of the system user. */
    public static AuroraAccessToken systemLogin() {
        try {
            return SecurityHelper.login(SYSTEM_USER, getSystemPassword());
        }
        catch (OpenpagesLoginException e) {
            throw new IllegalStateException("The system user cannot sign in", e);
        }
    }

    public static String getSystemPassword() {
        try {
            return SecurityStore.getPlainPassword(SYSTEM_USER);
        }
        catch (ActorNotFoundException e) {
            throw new IllegalStateException("The user store has no system user " + SYSTEM_USER, e);
        }
    }

    /**
     * The AES key (128 bits) of the given id: the system key is fixed, so configuration values stored encrypted (such
     * as the shipped configurations') stay readable from one run to the next; any other is made at random the first
     * time it is asked for.
     */
    public static synchronized byte[] getEncryptionKey(String keyId) {
        byte[] key = keys.get(keyId);
        if (key == null) {
            if (SYSTEM_KEY.equals(keyId)) {
                try {
                    key = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(
                        "stand-in system key".getBytes(StandardCharsets.UTF_8)), 16);
                }
                catch (NoSuchAlgorithmException e) {
                    throw new IllegalStateException(e);
                }
            }
            else {
                key = new byte[16];
                new SecureRandom().nextBytes(key);
            }
            keys.put(keyId, key);
        }
        return key.clone();
    }
}
