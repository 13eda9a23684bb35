// Stand-in for the platform's FieldDependencyUtil (skeleton: members to be written from the callers).
package com.openpages.apps.common.fielddependency;

public class FieldDependencyUtil {
}
