// Stand-in for the platform's I18NApplicationStringKeyCache (skeleton: members to be written from the callers).
package com.openpages.sdk.i18n;

public class I18NApplicationStringKeyCache {
}
