// Stand-in for the platform's IntegerType (skeleton: members to be written from the callers).
package com.openpages.sdk.admin.displaytype;

public class IntegerType {
}
