// Stand-in for the platform's AuroraEnv (skeleton: members to be written from the callers).
package com.openpages.aurora.common;

public class AuroraEnv {
}
