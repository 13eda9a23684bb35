// Stand-in for the platform's PasswordDecryptionException: a stored password that could not be decrypted.
package com.openpages.aurora.service.security.helper;

public class PasswordDecryptionException extends Exception {

    public PasswordDecryptionException(String message) {
        super(message);
    }
}
