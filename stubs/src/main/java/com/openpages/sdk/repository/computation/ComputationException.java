// Stand-in for the platform's ComputationException (skeleton: members to be written from the callers).
package com.openpages.sdk.repository.computation;

public class ComputationException extends Exception {
}
