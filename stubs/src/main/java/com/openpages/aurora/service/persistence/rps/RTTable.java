// Stand-in for the platform's reporting table description: a table of the reporting database by name.
package com.openpages.aurora.service.persistence.rps;

public class RTTable {

    private final String tableName;

    public RTTable(String tableName) {
        this.tableName = tableName;
    }

    public String getTableName() {
        return tableName;
    }
}
