// Stand-in for the platform's I18NManager (skeleton: members to be written from the callers).
package com.openpages.aurora.service.admin.i18n;

public class I18NManager {
}
