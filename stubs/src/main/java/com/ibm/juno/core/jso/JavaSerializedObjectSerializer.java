// Stand-in for the platform's JavaSerializedObjectSerializer (skeleton: members to be written from the callers).
package com.ibm.juno.core.jso;

public class JavaSerializedObjectSerializer {
}
