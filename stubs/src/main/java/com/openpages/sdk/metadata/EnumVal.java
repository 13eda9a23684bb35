// Stand-in for the platform's EnumVal (skeleton: members to be written from the callers).
package com.openpages.sdk.metadata;

public class EnumVal {
}
