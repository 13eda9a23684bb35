// Stand-in for the platform's HttpContext (skeleton: members to be written from the callers).
package com.openpages.apps.common.util;

public class HttpContext {
}
