// Stand-in for the platform's ObjectDraftUtil (skeleton: members to be written from the callers).
package com.openpages.apps.common.objectprofile;

public class ObjectDraftUtil {
}
