// Stand-in for the platform's HierarchyType (skeleton: members to be written from the callers).
package com.openpages.sdk.metadata;

public class HierarchyType {
}
