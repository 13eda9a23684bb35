// Stand-in for the platform's ProfileSectionId (skeleton: members to be written from the callers).
package com.openpages.sdk.admin.objectprofile;

public class ProfileSectionId {
}
