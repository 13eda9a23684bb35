// Stand-in for the platform's NodeExistsException (skeleton: members to be written from the callers).
package com.openpages.sdk.repository;

public class NodeExistsException extends Exception {
}
