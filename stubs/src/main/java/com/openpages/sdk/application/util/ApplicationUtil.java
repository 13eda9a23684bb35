// Stand-in for the platform's ApplicationUtil (skeleton: members to be written from the callers).
package com.openpages.sdk.application.util;

public class ApplicationUtil {
}
