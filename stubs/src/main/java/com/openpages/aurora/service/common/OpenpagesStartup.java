// Stand-in for the platform's OpenpagesStartup (skeleton: members to be written from the callers).
package com.openpages.aurora.service.common;

public class OpenpagesStartup {
}
