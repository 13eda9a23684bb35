// Stand-in for the platform's ContentTypeSummary (skeleton: members to be written from the callers).
package com.openpages.sdk.metadata;

public class ContentTypeSummary {
}
