// Stand-in for the platform's TagId (skeleton: members to be written from the callers).
package com.openpages.aurora.common.objectid;

public class TagId {
}
