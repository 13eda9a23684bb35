// Stand-in for the platform's OpenpagesServiceHandler (skeleton: members to be written from the callers).
package com.openpages.sdk;

public interface OpenpagesServiceHandler {
}
