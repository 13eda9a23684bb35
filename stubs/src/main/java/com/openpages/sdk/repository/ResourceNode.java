// Stand-in for the platform's ResourceNode (skeleton: members to be written from the callers).
package com.openpages.sdk.repository;

public class ResourceNode {
}
