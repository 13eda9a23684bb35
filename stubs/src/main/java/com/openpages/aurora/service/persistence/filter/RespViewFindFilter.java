// Stand-in for the platform's RespViewFindFilter (skeleton: members to be written from the callers).
package com.openpages.aurora.service.persistence.filter;

public class RespViewFindFilter {
}
