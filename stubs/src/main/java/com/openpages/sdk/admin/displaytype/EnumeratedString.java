// Stand-in for the platform's EnumeratedString (skeleton: members to be written from the callers).
package com.openpages.sdk.admin.displaytype;

public class EnumeratedString {
}
