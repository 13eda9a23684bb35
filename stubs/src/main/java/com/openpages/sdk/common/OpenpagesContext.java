// Stand-in for the platform's OpenpagesContext (skeleton: members to be written from the callers).
package com.openpages.sdk.common;

public class OpenpagesContext {
}
