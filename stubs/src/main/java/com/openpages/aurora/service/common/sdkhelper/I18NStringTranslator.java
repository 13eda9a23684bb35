// Stand-in for the platform's I18NStringTranslator (skeleton: members to be written from the callers).
package com.openpages.aurora.service.common.sdkhelper;

public class I18NStringTranslator {
}
