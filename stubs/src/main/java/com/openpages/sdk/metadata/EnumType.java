// Stand-in for the platform's EnumType (skeleton: members to be written from the callers).
package com.openpages.sdk.metadata;

public class EnumType {
}
