// Stand-in for the platform's TreeUtil (skeleton: members to be written from the callers).
package com.openpages.apps.common.tree;

public class TreeUtil {
}
