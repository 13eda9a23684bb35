// Stand-in for the platform's FileTypeSummary (skeleton: members to be written from the callers).
package com.openpages.sdk.metadata;

public class FileTypeSummary {
}
