// Stand-in for the platform's IServiceHelper (skeleton: members to be written from the callers).
package com.openpages.apps.common;

public interface IServiceHelper {
}
