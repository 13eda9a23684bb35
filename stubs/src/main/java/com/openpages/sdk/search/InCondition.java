// Stand-in for the platform's InCondition (skeleton: members to be written from the callers).
package com.openpages.sdk.search;

public class InCondition {
}
