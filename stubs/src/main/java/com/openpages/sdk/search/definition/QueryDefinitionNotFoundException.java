// Stand-in for the platform's QueryDefinitionNotFoundException (skeleton: members to be written from the callers).
package com.openpages.sdk.search.definition;

public class QueryDefinitionNotFoundException extends Exception {
}
