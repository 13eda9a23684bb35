// Stand-in for the platform's FilterUtil (skeleton: members to be written from the callers).
package com.openpages.apps.sosa.filter;

public class FilterUtil {
}
