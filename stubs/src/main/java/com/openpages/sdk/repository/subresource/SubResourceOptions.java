// Stand-in for the platform's SubResourceOptions (skeleton: members to be written from the callers).
package com.openpages.sdk.repository.subresource;

public class SubResourceOptions {
}
