// Stand-in for the platform's MoveException (skeleton: members to be written from the callers).
package com.openpages.sdk.repository;

public class MoveException extends Exception {
}
