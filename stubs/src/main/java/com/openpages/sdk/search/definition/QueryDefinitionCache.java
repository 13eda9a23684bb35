// Stand-in for the platform's QueryDefinitionCache (skeleton: members to be written from the callers).
package com.openpages.sdk.search.definition;

public class QueryDefinitionCache {
}
