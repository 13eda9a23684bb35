// Stand-in for the platform's SearchCriteria (skeleton: members to be written from the callers).
package com.openpages.sdk.search;

public class SearchCriteria {
}
