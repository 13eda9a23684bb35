// Stand-in for the platform's object manager (configuration loader and dumper); plain stand-in: the tool is not rebuilt, so a run signs the user in and records the request in a log file in the repository.
package com.openpages.apps.common.tools.ObjectManager;

import com.openpages.apps.common.resource.ResourceClient;
import com.openpages.sdk.LoginOptions;
import com.openpages.sdk.Openpages;
import com.openpages.sdk.OpenpagesSession;
import java.nio.charset.StandardCharsets;

public class ObjectManagerRemoteLogic {

    /** The repository folder the run logs go to. */
    static final String LOG_FOLDER = "/ObjectManager/Logs/";

    /** Signs in with the credentials (a wrong password fails) and gives the repository path of the run's log. */
    public static String invokeObjectManagerImpl(String operation, String userName, String password, String configFolderPath, String configLabel, String properties) throws Exception {
        OpenpagesSession session = Openpages.getInstance("WebSphere", null).createSession(userName, password, new LoginOptions());
        try {
            StringBuilder log = new StringBuilder();
            log.append("operation=").append(operation).append('\n');
            log.append("user=").append(session.getUserName()).append('\n');
            log.append("configFolderPath=").append(configFolderPath).append('\n');
            log.append("configLabel=").append(configLabel).append('\n');
            log.append("properties=").append(properties).append('\n');
            log.append("The configuration loader is not part of this server: nothing was loaded or dumped.\n");
            String path = LOG_FOLDER + operation + "-" + System.currentTimeMillis() + ".log";
            ResourceClient.writeFile(path, log.toString().getBytes(StandardCharsets.UTF_8), null);
            return path;
        }
        finally {
            session.logout();
        }
    }
}
