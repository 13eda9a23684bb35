// Stand-in for the platform's I18NClient (skeleton: members to be written from the callers).
package com.openpages.apps.common.i18n;

public class I18NClient {
}
