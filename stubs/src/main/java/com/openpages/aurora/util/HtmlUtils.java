// Stand-in for the platform's HtmlUtils (skeleton: members to be written from the callers).
package com.openpages.aurora.util;

public class HtmlUtils {
}
