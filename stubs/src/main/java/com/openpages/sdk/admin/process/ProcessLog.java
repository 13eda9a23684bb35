// Stand-in for the platform's ProcessLog (skeleton: members to be written from the callers).
package com.openpages.sdk.admin.process;

public class ProcessLog {
}
