// Stand-in for the platform's Response (skeleton: members to be written from the callers).
package com.ibm.cloud.sdk.core.http;

public class Response {
}
