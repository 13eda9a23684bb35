// Stand-in for the platform's DeleteFailedException (skeleton: members to be written from the callers).
package com.openpages.sdk.repository;

public class DeleteFailedException extends Exception {
}
