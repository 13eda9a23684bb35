// Stand-in for the platform's CopyProfileViewValidationError (skeleton: members to be written from the callers).
package com.openpages.sdk.admin.objectprofile;

public class CopyProfileViewValidationError {
}
