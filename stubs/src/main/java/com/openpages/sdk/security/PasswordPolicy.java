// Stand-in for the platform's PasswordPolicy: length limits and, when strong passwords are on, letters and digits and not the user name.
package com.openpages.sdk.security;

import java.io.Serializable;

public class PasswordPolicy implements Serializable {

    private final int minLength;
    private final int maxLength;
    private final boolean strongEnabled;

    PasswordPolicy(int minLength, int maxLength, boolean strongEnabled) {
        this.minLength = minLength;
        this.maxLength = maxLength;
        this.strongEnabled = strongEnabled;
    }

    public int getMinLength() {
        return minLength;
    }

    public int getMaxLength() {
        return maxLength;
    }

    public boolean isStrongEnabled() {
        return strongEnabled;
    }

    /** True when the password meets the policy. */
    public boolean isValid(String userName, String password) throws PasswordPolicyException {
        if (password == null || password.length() < minLength || password.length() > maxLength) {
            return false;
        }
        if (strongEnabled) {
            boolean letter = false;
            boolean digit = false;
            for (char c : password.toCharArray()) {
                letter |= Character.isLetter(c);
                digit |= Character.isDigit(c);
            }
            return letter && digit && (userName == null || !password.equalsIgnoreCase(userName));
        }
        return true;
    }
}
