// Stand-in for the platform's TreeContext (skeleton: members to be written from the callers).
package com.openpages.apps.common.tree;

public class TreeContext {
}
