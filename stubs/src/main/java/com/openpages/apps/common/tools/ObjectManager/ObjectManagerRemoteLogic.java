// Stand-in for the platform's ObjectManagerRemoteLogic (skeleton: members to be written from the callers).
package com.openpages.apps.common.tools.ObjectManager;

public class ObjectManagerRemoteLogic {
}
