// Stand-in for the platform's process status logger: where a running process reports its messages and progress.
package com.openpages.sdk.admin.process;

import com.openpages.sdk.i18n.KeyId;

import java.util.List;

public interface IProcessStatusLogger {

    /** A message with its status; percentComplete is the increment since the last report. */
    void logMessage(int status, String message, int percentComplete);

    void logMessage(int status, String message, int percentComplete, KeyId keyId, List<String> params);

    void logPercent(int status, int percentComplete);

    void logQueueMessage(int status, String message);
}
