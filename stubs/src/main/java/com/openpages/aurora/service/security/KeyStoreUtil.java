// Stand-in for the platform's KeyStoreUtil (skeleton: members to be written from the callers).
package com.openpages.aurora.service.security;

public class KeyStoreUtil {
}
