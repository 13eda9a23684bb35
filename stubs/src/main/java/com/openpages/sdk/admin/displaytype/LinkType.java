// Stand-in for the platform's LinkType (skeleton: members to be written from the callers).
package com.openpages.sdk.admin.displaytype;

public class LinkType {
}
