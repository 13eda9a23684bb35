// Stand-in for the platform's PageParameterUtil (skeleton: members to be written from the callers).
package com.openpages.apps.common.state;

public class PageParameterUtil {
}
