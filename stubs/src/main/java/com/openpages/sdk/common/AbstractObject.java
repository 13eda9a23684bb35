// Stand-in for the platform's AbstractObject (skeleton: members to be written from the callers).
package com.openpages.sdk.common;

public class AbstractObject {
}
