// Stand-in for the platform's ApiUtils (skeleton: members to be written from the callers).
package com.openpages.apps.common.api;

public class ApiUtils {
}
