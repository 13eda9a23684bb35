// Stand-in for the platform's FLSRule (skeleton: members to be written from the callers).
package com.openpages.sdk.admin.rls;

public class FLSRule {
}
