// Stand-in for the platform's GlobalSearchStatus (skeleton: members to be written from the callers).
package com.openpages.sdk.admin.globalsearch;

public class GlobalSearchStatus {
}
