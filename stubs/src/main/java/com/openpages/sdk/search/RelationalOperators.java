// Stand-in for the platform's RelationalOperators (skeleton: members to be written from the callers).
package com.openpages.sdk.search;

public class RelationalOperators {
}
