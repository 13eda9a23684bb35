// Stand-in for the platform's SysResourceOptions: resource options of a read made by the system for a trigger.
package com.openpages.sdk.trigger.object;

import com.openpages.sdk.repository.ResourceOptions;

public class SysResourceOptions extends ResourceOptions {
}
