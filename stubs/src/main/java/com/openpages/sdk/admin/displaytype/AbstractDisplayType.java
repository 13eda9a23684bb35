// Stand-in for the platform's AbstractDisplayType (skeleton: members to be written from the callers).
package com.openpages.sdk.admin.displaytype;

public class AbstractDisplayType {
}
