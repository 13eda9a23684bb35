// Stand-in for the platform's OPTransaction (skeleton: members to be written from the callers).
package com.openpages.sdk.common;

public class OPTransaction {
}
