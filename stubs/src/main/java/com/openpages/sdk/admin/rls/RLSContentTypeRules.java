// Stand-in for the platform's RLSContentTypeRules (skeleton: members to be written from the callers).
package com.openpages.sdk.admin.rls;

public class RLSContentTypeRules {
}
