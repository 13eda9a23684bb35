// Stand-in for the platform's SimpleCondition (skeleton: members to be written from the callers).
package com.openpages.sdk.search;

public class SimpleCondition {
}
