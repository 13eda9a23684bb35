// Stand-in for the platform's QueryDefinition (skeleton: members to be written from the callers).
package com.openpages.sdk.search.definition;

public class QueryDefinition {
}
