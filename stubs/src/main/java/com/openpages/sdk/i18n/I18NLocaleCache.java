// Stand-in for the platform's I18NLocaleCache (skeleton: members to be written from the callers).
package com.openpages.sdk.i18n;

public class I18NLocaleCache {
}
