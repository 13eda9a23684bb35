// Stand-in for the platform's KeyId (skeleton: members to be written from the callers).
package com.openpages.sdk.i18n;

public class KeyId {
}
