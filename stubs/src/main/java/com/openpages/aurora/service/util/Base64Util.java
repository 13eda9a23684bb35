// Stand-in for the platform's Base64Util (skeleton: members to be written from the callers).
package com.openpages.aurora.service.util;

public class Base64Util {
}
