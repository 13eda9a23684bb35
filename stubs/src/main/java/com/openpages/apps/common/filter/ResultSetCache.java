// Stand-in for the platform's ResultSetCache (skeleton: members to be written from the callers).
package com.openpages.apps.common.filter;

public class ResultSetCache {
}
