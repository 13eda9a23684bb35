// Stand-in for the platform's object manager (configuration import/export tool): runs an operation and gives the address of its log.
package com.openpages.apps.common.tools.ObjectManager;


public class ObjectManagerRemoteLogic {

    public static String invokeObjectManagerImpl(String operation, String userName, String password, String configFolderPath, String configLabel, String properties) throws Exception {
        return null;
    }
}
