// Stand-in for the platform's ResourceVersionNotFoundException (skeleton: members to be written from the callers).
package com.openpages.sdk.repository;

public class ResourceVersionNotFoundException extends Exception {
}
