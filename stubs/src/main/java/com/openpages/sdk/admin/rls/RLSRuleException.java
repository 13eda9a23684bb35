// Stand-in for the platform's RLSRuleException (skeleton: members to be written from the callers).
package com.openpages.sdk.admin.rls;

public class RLSRuleException extends Exception {
}
