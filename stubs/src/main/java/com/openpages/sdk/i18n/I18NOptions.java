// Stand-in for the platform's I18NOptions (skeleton: members to be written from the callers).
package com.openpages.sdk.i18n;

public class I18NOptions {
}
