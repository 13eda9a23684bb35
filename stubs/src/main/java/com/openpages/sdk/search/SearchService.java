// Stand-in for the platform's SearchService (skeleton: members to be written from the callers).
package com.openpages.sdk.search;

public class SearchService {
}
