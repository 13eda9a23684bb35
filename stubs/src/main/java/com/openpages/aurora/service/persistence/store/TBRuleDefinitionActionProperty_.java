// Stand-in for the platform's TBRuleDefinitionActionProperty_ (skeleton: members to be written from the callers).
package com.openpages.aurora.service.persistence.store;

public class TBRuleDefinitionActionProperty_ {
}
