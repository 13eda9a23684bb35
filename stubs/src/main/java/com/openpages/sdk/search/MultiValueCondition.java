// Stand-in for the platform's MultiValueCondition (skeleton: members to be written from the callers).
package com.openpages.sdk.search;

public class MultiValueCondition {
}
