// Stand-in for the platform's ProcessType (skeleton: members to be written from the callers).
package com.openpages.sdk.admin.process;

public class ProcessType {
}
