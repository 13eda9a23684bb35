// Stand-in for the platform's APIUtil (skeleton: members to be written from the callers).
package com.openpages.aurora.service.util;

public class APIUtil {
}
