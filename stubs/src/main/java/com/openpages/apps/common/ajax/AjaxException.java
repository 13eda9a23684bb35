// Stand-in for the platform's AjaxException (skeleton: members to be written from the callers).
package com.openpages.apps.common.ajax;

public class AjaxException extends Exception {
}
