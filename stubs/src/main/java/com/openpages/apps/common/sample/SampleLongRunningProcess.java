// Stand-in for the platform's SampleLongRunningProcess (skeleton: members to be written from the callers).
package com.openpages.apps.common.sample;

public class SampleLongRunningProcess {
}
