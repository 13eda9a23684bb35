// Stand-in for the platform's ProfileObjectTypeId (skeleton: members to be written from the callers).
package com.openpages.sdk.admin.objectprofile;

public class ProfileObjectTypeId {
}
