// Stand-in for the platform's ObjectNotFoundException (skeleton: members to be written from the callers).
package com.openpages.sdk.common;

public class ObjectNotFoundException extends Exception {
}
