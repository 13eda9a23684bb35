// Stand-in for the platform's RespViewFilter (skeleton: members to be written from the callers).
package com.openpages.aurora.service.persistence.filter;

public class RespViewFilter {
}
