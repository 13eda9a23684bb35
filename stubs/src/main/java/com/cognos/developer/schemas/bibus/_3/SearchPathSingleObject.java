// Stand-in for the report server SDK's search path of one report: holds the path.
package com.cognos.developer.schemas.bibus._3;

public class SearchPathSingleObject {

    private String _value;

    public void set_value(String value) {
        this._value = value;
    }
}
