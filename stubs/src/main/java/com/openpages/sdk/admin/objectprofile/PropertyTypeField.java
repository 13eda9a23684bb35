// Stand-in for the platform's PropertyTypeField (skeleton: members to be written from the callers).
package com.openpages.sdk.admin.objectprofile;

public class PropertyTypeField {
}
