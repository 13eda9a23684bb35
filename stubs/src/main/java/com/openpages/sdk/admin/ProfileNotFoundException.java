// Stand-in for the platform's ProfileNotFoundException (skeleton: members to be written from the callers).
package com.openpages.sdk.admin;

public class ProfileNotFoundException extends Exception {
}
