// Stand-in for the platform's HtmlFragmentAjaxRequestHandler (skeleton: members to be written from the callers).
package com.openpages.apps.common.ajax;

public class HtmlFragmentAjaxRequestHandler {
}
