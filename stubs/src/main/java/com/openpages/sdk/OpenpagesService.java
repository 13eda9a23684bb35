// Stand-in for the platform's OpenpagesService (skeleton: members to be written from the callers).
package com.openpages.sdk;

public interface OpenpagesService {
}
