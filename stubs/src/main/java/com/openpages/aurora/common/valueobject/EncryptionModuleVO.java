// Stand-in for the platform's encryption module value object: the provider class and name and the key id it encrypts with.
package com.openpages.aurora.common.valueobject;

import java.io.Serializable;

public class EncryptionModuleVO implements Serializable {

    private final String providerClass;
    private final String providerName;
    private final String encryptionKeyId;

    public EncryptionModuleVO(String providerClass, String providerName, String encryptionKeyId) {
        this.providerClass = providerClass;
        this.providerName = providerName;
        this.encryptionKeyId = encryptionKeyId;
    }

    public String getProviderClass() {
        return providerClass;
    }

    public String getProviderName() {
        return providerName;
    }

    public String getEncryptionKeyId() {
        return encryptionKeyId;
    }
}
