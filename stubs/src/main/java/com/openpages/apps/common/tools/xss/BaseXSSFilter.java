// Stand-in for the platform's BaseXSSFilter (skeleton: members to be written from the callers).
package com.openpages.apps.common.tools.xss;

public class BaseXSSFilter {
}
