// Stand-in for the platform's OpenpagesServiceHandler: marks a service's handler, looked up through SDKDelegateFactory.
package com.openpages.sdk;

public interface OpenpagesServiceHandler {
}
