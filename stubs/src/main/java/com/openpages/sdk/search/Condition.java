// Stand-in for the platform's Condition (skeleton: members to be written from the callers).
package com.openpages.sdk.search;

public class Condition {
}
