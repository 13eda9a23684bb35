// Stand-in for the platform's named store task: the task name, the acting user's token, the table and the task's parameters.
package com.openpages.aurora.service.persistence.filter;

import com.openpages.aurora.service.security.AuroraAccessToken;

import java.util.HashMap;

public class PersistentObjectTask {

    private final String taskName;
    private final AuroraAccessToken token;
    private final String objectTable;
    private final HashMap<String, Object> parameters;

    public PersistentObjectTask(String taskName, AuroraAccessToken token, String objectTable, HashMap<String, Object> parameters) {
        this.taskName = taskName;
        this.token = token;
        this.objectTable = objectTable;
        this.parameters = parameters;
    }

    public String getTaskName() {
        return taskName;
    }

    public AuroraAccessToken getToken() {
        return token;
    }

    public HashMap<String, Object> getParameters() {
        return parameters;
    }
}
