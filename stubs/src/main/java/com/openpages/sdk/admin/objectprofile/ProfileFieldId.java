// Stand-in for the platform's ProfileFieldId (skeleton: members to be written from the callers).
package com.openpages.sdk.admin.objectprofile;

public class ProfileFieldId {
}
