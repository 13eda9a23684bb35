// Stand-in for the platform's WidgetUtil (skeleton: members to be written from the callers).
package com.openpages.apps.common.ui;

public class WidgetUtil {
}
