// Stand-in for the platform's ProfileSection (skeleton: members to be written from the callers).
package com.openpages.sdk.admin.objectprofile;

public class ProfileSection {
}
