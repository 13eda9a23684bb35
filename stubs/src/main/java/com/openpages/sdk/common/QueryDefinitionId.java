// Stand-in for the platform's QueryDefinitionId (skeleton: members to be written from the callers).
package com.openpages.sdk.common;

public class QueryDefinitionId {
}
