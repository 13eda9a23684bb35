// Stand-in for the platform's PasswordEncryptionException: a password that could not be encrypted.
package com.openpages.aurora.service.security.helper;

public class PasswordEncryptionException extends Exception {

    public PasswordEncryptionException(String message) {
        super(message);
    }
}
