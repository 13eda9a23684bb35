// Stand-in for the platform's RTRelation (skeleton: members to be written from the callers).
package com.openpages.aurora.service.persistence.rps;

public class RTRelation {
}
