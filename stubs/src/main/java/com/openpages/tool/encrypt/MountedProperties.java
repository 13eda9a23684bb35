// Stand-in for the platform's MountedProperties (skeleton: members to be written from the callers).
package com.openpages.tool.encrypt;

public class MountedProperties {
}
