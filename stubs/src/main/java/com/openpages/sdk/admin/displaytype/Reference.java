// Stand-in for the platform's Reference (skeleton: members to be written from the callers).
package com.openpages.sdk.admin.displaytype;

public class Reference {
}
