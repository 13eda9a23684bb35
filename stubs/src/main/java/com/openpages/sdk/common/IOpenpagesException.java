// Stand-in for the platform's IOpenpagesException (skeleton: members to be written from the callers).
package com.openpages.sdk.common;

public class IOpenpagesException extends Exception {
}
