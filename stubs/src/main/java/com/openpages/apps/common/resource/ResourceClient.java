// Stand-in for the platform's ResourceClient (skeleton: members to be written from the callers).
package com.openpages.apps.common.resource;

public class ResourceClient {
}
