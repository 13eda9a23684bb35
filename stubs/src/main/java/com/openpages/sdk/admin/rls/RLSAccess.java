// Stand-in for the platform's RLSAccess (skeleton: members to be written from the callers).
package com.openpages.sdk.admin.rls;

public class RLSAccess {
}
