// Stand-in for the platform's TreeContextUtil (skeleton: members to be written from the callers).
package com.openpages.apps.common.tree;

public class TreeContextUtil {
}
