// Stand-in for the platform's I18NApplicationStringCache (skeleton: members to be written from the callers).
package com.openpages.sdk.i18n;

public class I18NApplicationStringCache {
}
