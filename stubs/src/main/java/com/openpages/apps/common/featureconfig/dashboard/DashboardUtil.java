// Stand-in for the platform's DashboardUtil (skeleton: members to be written from the callers).
package com.openpages.apps.common.featureconfig.dashboard;

public class DashboardUtil {
}
