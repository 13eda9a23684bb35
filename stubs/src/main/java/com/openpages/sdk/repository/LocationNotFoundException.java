// Stand-in for the platform's LocationNotFoundException (skeleton: members to be written from the callers).
package com.openpages.sdk.repository;

public class LocationNotFoundException extends Exception {
}
