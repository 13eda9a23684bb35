// Stand-in for the platform's ObjectMap (skeleton: members to be written from the callers).
package com.ibm.juno.core;

public class ObjectMap {
}
