// Stand-in for the platform's UserPreferencesUtil (skeleton: members to be written from the callers).
package com.openpages.apps.common.user;

public class UserPreferencesUtil {
}
