// Stand-in for the platform's security token helper: an encrypted, time-stamped token naming the user for a partner application.
package com.openpages.apps.common.security;

import com.openpages.sdk.OpenpagesSession;

public class SecurityTokenUtil {

    public static String generateEncryptedToken(OpenpagesSession session, String applicationId, String key, String target, boolean includeTime, String extra) throws Exception {
        return null;
    }
}
