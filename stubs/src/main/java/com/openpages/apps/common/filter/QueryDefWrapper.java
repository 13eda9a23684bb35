// Stand-in for the platform's QueryDefWrapper (skeleton: members to be written from the callers).
package com.openpages.apps.common.filter;

public class QueryDefWrapper {
}
