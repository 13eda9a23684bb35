// Stand-in for the platform's QueryDefinitionListOptions (skeleton: members to be written from the callers).
package com.openpages.sdk.search;

public class QueryDefinitionListOptions {
}
