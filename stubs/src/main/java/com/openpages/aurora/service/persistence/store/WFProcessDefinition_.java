// Stand-in for the platform's WFProcessDefinition_ (skeleton: members to be written from the callers).
package com.openpages.aurora.service.persistence.store;

public class WFProcessDefinition_ {
}
