// Stand-in for the platform's LocaleId (skeleton: members to be written from the callers).
package com.openpages.sdk.i18n;

public class LocaleId {
}
