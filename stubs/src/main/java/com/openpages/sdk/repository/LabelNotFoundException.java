// Stand-in for the platform's LabelNotFoundException (skeleton: members to be written from the callers).
package com.openpages.sdk.repository;

public class LabelNotFoundException extends Exception {
}
