// Stand-in for the platform's SetNotFoundException (skeleton: members to be written from the callers).
package com.openpages.sdk.repository;

public class SetNotFoundException extends Exception {
}
