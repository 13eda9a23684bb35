// Stand-in for the platform's IProcessStatusLogger (skeleton: members to be written from the callers).
package com.openpages.sdk.admin.process;

public interface IProcessStatusLogger {
}
