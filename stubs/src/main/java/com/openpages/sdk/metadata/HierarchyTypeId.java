// Stand-in for the platform's HierarchyTypeId (skeleton: members to be written from the callers).
package com.openpages.sdk.metadata;

public class HierarchyTypeId {
}
