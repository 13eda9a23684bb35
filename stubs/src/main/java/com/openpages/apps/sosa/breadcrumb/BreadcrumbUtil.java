// Stand-in for the platform's BreadcrumbUtil (skeleton: members to be written from the callers).
package com.openpages.apps.sosa.breadcrumb;

public class BreadcrumbUtil {
}
