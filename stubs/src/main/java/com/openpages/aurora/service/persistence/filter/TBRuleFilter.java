// Stand-in for the platform's TBRuleFilter (skeleton: members to be written from the callers).
package com.openpages.aurora.service.persistence.filter;

public class TBRuleFilter {
}
