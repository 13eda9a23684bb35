// Stand-in for the platform's IProfileObjectField (skeleton: members to be written from the callers).
package com.openpages.sdk.admin.objectprofile;

public interface IProfileObjectField {
}
