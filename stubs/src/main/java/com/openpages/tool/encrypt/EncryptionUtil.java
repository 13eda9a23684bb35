// Stand-in for the platform's EncryptionUtil: encrypts and decrypts with the standard JCE.
package com.openpages.tool.encrypt;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.Provider;
import java.security.Security;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;

/**
 * The cipher comes from the provider named by setProvider when the JVM has it installed, and from
 * the JVM's own providers otherwise; the provider class given to the constructor is not loaded.
 */
public class EncryptionUtil {

    private String provider;
    private String algorithm;
    private String transformationParams;
    private byte[] algorithmParams;

    public EncryptionUtil(String providerClass) {
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public void setAlgorithm(String algorithm) {
        this.algorithm = algorithm;
    }

    /** The cipher transformation, e.g. "DESede/CBC/PKCS5Padding"; without one the algorithm name is used. */
    public void setTransformationParams(String transformationParams) {
        this.transformationParams = transformationParams;
    }

    /** The initialization vector. Without one, a mode other than ECB starts from an all-zero vector. */
    public void setAlgorithmParams(byte[] algorithmParams) {
        this.algorithmParams = algorithmParams;
    }

    /** Encrypts the UTF-8 bytes of the text. */
    public byte[] encrypt(String text, Key key) throws GeneralSecurityException {
        return getCipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes(StandardCharsets.UTF_8));
    }

    public byte[] decrypt(byte[] data, Key key) throws GeneralSecurityException {
        return getCipher(Cipher.DECRYPT_MODE, key).doFinal(data);
    }

    private Cipher getCipher(int mode, Key key) throws GeneralSecurityException {
        String transformation = transformationParams != null ? transformationParams : algorithm;
        Provider installed = provider != null ? Security.getProvider(provider) : null;
        Cipher cipher = installed != null ? Cipher.getInstance(transformation, installed) : Cipher.getInstance(transformation);

        byte[] iv = algorithmParams;
        String[] parts = transformation.split("/");
        if (iv == null && parts.length > 1 && !"ECB".equalsIgnoreCase(parts[1]) && !"NONE".equalsIgnoreCase(parts[1])) {
            iv = new byte[cipher.getBlockSize()];
        }
        if (iv != null) {
            cipher.init(mode, key, new IvParameterSpec(iv));
        } else {
            cipher.init(mode, key);
        }
        return cipher;
    }
}
