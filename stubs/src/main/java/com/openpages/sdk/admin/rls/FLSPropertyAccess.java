// Stand-in for the platform's FLSPropertyAccess (skeleton: members to be written from the callers).
package com.openpages.sdk.admin.rls;

public class FLSPropertyAccess {
}
