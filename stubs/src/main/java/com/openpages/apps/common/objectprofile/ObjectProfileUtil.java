// Stand-in for the platform's ObjectProfileUtil (skeleton: members to be written from the callers).
package com.openpages.apps.common.objectprofile;

public class ObjectProfileUtil {
}
