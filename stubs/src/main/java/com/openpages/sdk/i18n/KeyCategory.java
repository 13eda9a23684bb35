// Stand-in for the platform's KeyCategory (skeleton: members to be written from the callers).
package com.openpages.sdk.i18n;

public class KeyCategory {
}
