// Stand-in for the platform's Process (skeleton: members to be written from the callers).
package com.openpages.sdk.admin.process;

public class Process {
}
