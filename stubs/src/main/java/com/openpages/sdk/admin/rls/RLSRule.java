// Stand-in for the platform's RLSRule (skeleton: members to be written from the callers).
package com.openpages.sdk.admin.rls;

public class RLSRule {
}
