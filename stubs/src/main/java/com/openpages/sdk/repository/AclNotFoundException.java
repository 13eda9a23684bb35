// Stand-in for the platform's AclNotFoundException (skeleton: members to be written from the callers).
package com.openpages.sdk.repository;

public class AclNotFoundException extends Exception {
}
