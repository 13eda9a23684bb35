// Stand-in for the platform's PropertyTypeId (skeleton: members to be written from the callers).
package com.openpages.sdk.metadata;

public class PropertyTypeId {
}
