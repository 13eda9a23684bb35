// Stand-in for the platform's EncryptionModuleCache: the encryption modules by name; the password module encrypts with the JVM's AES and the system key.
package com.openpages.aurora.service.security;

import com.openpages.aurora.common.valueobject.EncryptionModuleVO;

public class EncryptionModuleCache {

    static final String PASSWORD_MODULE = "PASSWORD_ENCRYPTION_MODULE";

    /** The module of the name; null if there is none. */
    public static EncryptionModuleVO getModule(String name) {
        return PASSWORD_MODULE.equals(name) ? new EncryptionModuleVO("com.sun.crypto.provider.SunJCE", "SunJCE", SecurityUtil.SYSTEM_KEY)
            : null;
    }
}
