// Stand-in for the platform's SDKDelegateFactory (skeleton: members to be written from the callers).
package com.openpages.sdk;

public class SDKDelegateFactory {
}
