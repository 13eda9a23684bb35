// Stand-in for the platform's ObjectProfileResourceAssociation (skeleton: members to be written from the callers).
package com.openpages.sdk.admin.objectprofile;

public class ObjectProfileResourceAssociation {
}
