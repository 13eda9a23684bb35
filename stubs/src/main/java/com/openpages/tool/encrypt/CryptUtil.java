// Stand-in for the platform's CryptUtil: protects setting values with the stand-in's system keys through the standard JCE.
package com.openpages.tool.encrypt;

import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.List;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * A protected value is its prefix ("{3DES}" for the system key, "{AES}" for the AES key) followed by
 * the hex of a random initialization vector and the CBC cipher text of the value's UTF-8 bytes.
 * Values without the prefix are plain text and pass through the decrypt methods unchanged.
 * The stand-in's keys are fixed, so values stay readable from one run to the next.
 */
public class CryptUtil {

    private static final String SYSTEM_PREFIX = "{3DES}";
    private static final String AES_PREFIX = "{AES}";

    private static final SecretKeySpec SYSTEM_KEY = new SecretKeySpec(keyBytes("stand-in system key", 24), "DESede");
    private static final SecretKeySpec AES_KEY = new SecretKeySpec(keyBytes("stand-in AES key", 16), "AES");

    /** Decrypts a "{3DES}" value with the system key; any other value is returned as it is. */
    public static String decrypt(String value) throws IOException {
        return decrypt(value, SYSTEM_PREFIX, "DESede/CBC/PKCS5Padding", SYSTEM_KEY);
    }

    /** Decrypts an "{AES}" value with the AES key; any other value is returned as it is. */
    public static String decryptWithAES(String value) throws IOException {
        return decrypt(value, AES_PREFIX, "AES/CBC/PKCS5Padding", AES_KEY);
    }

    /**
     * Rewrites the file with each named property encrypted with the system key. Other lines stay as
     * they are; a value that is already encrypted is left alone.
     */
    public static void encryptPropertyFile(String fileName, String[] propertyNames) throws IOException {
        Path path = Paths.get(fileName);
        List<String> lines = Files.readAllLines(path, StandardCharsets.ISO_8859_1);
        List<String> names = Arrays.asList(propertyNames);

        for (int i = 0; i < lines.size(); i++) {
            // A comment line is never continued.
            String trimmed = lines.get(i).trim();
            if (trimmed.isEmpty() || trimmed.startsWith("#") || trimmed.startsWith("!")) {
                continue;
            }
            // A logical line may run on over lines ending in an odd number of backslashes.
            int last = i;
            StringBuilder logical = new StringBuilder(lines.get(i));
            while (endsInContinuation(lines.get(last)) && last + 1 < lines.size()) {
                last++;
                logical.append('\n').append(lines.get(last));
            }
            Properties entry = new Properties();
            entry.load(new StringReader(logical.toString()));
            for (String name : names) {
                String value = entry.getProperty(name);
                if (value != null && !value.startsWith(SYSTEM_PREFIX)) {
                    String encrypted = encrypt(value, SYSTEM_PREFIX, "DESede/CBC/PKCS5Padding", SYSTEM_KEY);
                    for (int j = last; j > i; j--) {
                        lines.remove(j);
                    }
                    lines.set(i, name + "=" + encrypted);
                    last = i;
                }
            }
            i = last;
        }
        Files.write(path, lines, StandardCharsets.ISO_8859_1);
    }

    private static boolean endsInContinuation(String line) {
        int backslashes = 0;
        for (int k = line.length() - 1; k >= 0 && line.charAt(k) == '\\'; k--) {
            backslashes++;
        }
        return backslashes % 2 == 1;
    }

    private static String encrypt(String value, String prefix, String transformation, SecretKeySpec key) throws IOException {
        try {
            Cipher cipher = Cipher.getInstance(transformation);
            byte[] iv = new byte[cipher.getBlockSize()];
            new SecureRandom().nextBytes(iv);
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
            return prefix + HexFormat.of().formatHex(iv) + HexFormat.of().formatHex(encrypted);
        } catch (GeneralSecurityException e) {
            throw new IOException("Could not encrypt the value", e);
        }
    }

    private static String decrypt(String value, String prefix, String transformation, SecretKeySpec key) throws IOException {
        if (value == null || !value.startsWith(prefix)) {
            return value;
        }
        try {
            Cipher cipher = Cipher.getInstance(transformation);
            byte[] bytes = HexFormat.of().parseHex(value.substring(prefix.length()));
            int ivLength = cipher.getBlockSize();
            if (bytes.length <= ivLength) {
                throw new IOException("Encrypted value is too short");
            }
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(bytes, 0, ivLength));
            return new String(cipher.doFinal(bytes, ivLength, bytes.length - ivLength), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new IOException("Could not decrypt the value", e);
        }
    }

    private static byte[] keyBytes(String phrase, int length) {
        try {
            return Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(phrase.getBytes(StandardCharsets.UTF_8)), length);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
