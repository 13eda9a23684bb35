// Stand-in for the platform's SysResourceOptions (skeleton: members to be written from the callers).
package com.openpages.sdk.trigger.object;

public class SysResourceOptions {
}
