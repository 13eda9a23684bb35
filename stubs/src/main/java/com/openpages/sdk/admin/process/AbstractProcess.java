// Stand-in for the platform's AbstractProcess (skeleton: members to be written from the callers).
package com.openpages.sdk.admin.process;

public class AbstractProcess {
}
