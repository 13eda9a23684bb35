// Stand-in for the platform's I18NDateFormatter (skeleton: members to be written from the callers).
package com.openpages.sdk.i18n.util;

public class I18NDateFormatter {
}
