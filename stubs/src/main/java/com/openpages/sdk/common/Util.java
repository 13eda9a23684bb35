// Stand-in for the platform's Util (skeleton: members to be written from the callers).
package com.openpages.sdk.common;

public class Util {
}
