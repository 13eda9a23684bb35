// Stand-in for the platform's IManagedProcessManager (skeleton: members to be written from the callers).
package com.openpages.aurora.service.framework.process;

public interface IManagedProcessManager {
}
