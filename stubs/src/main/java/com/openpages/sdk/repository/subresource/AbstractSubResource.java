// Stand-in for the platform's AbstractSubResource (skeleton: members to be written from the callers).
package com.openpages.sdk.repository.subresource;

public class AbstractSubResource {
}
