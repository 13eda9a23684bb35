// Stand-in for the platform's OpenpagesSession (skeleton: members to be written from the callers).
package com.openpages.sdk;

public class OpenpagesSession {
}
