// Stand-in for the platform's object table map: the SQL an object table of the reporting database is written with.
package com.openpages.aurora.service.persistence;

public class ObjectTableMap {

    private final String name;
    private final IUDObj insertObj;

    public ObjectTableMap(String name, IUDObj insertObj) {
        this.name = name;
        this.insertObj = insertObj;
    }

    public IUDObj getInsertObj() {
        return insertObj;
    }
}
