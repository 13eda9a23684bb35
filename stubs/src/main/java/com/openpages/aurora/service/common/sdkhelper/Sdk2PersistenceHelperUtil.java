// Stand-in for the platform's Sdk2PersistenceHelperUtil (skeleton: members to be written from the callers).
package com.openpages.aurora.service.common.sdkhelper;

public class Sdk2PersistenceHelperUtil {
}
