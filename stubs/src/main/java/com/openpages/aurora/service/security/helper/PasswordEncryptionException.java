// Stand-in for the platform's PasswordEncryptionException (skeleton: members to be written from the callers).
package com.openpages.aurora.service.security.helper;

public class PasswordEncryptionException extends Exception {
}
