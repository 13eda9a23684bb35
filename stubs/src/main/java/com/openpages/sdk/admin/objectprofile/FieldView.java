// Stand-in for the platform's FieldView (skeleton: members to be written from the callers).
package com.openpages.sdk.admin.objectprofile;

public class FieldView {
}
