// Stand-in for the platform's CheckOutException (skeleton: members to be written from the callers).
package com.openpages.sdk.repository;

public class CheckOutException extends Exception {
}
