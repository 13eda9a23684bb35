// Stand-in for the platform's WFActivityNotificationFilter (skeleton: members to be written from the callers).
package com.openpages.aurora.service.persistence.filter;

public class WFActivityNotificationFilter {
}
