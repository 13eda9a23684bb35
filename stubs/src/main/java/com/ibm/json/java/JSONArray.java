// Stand-in for the outside JSON library's array: a list of values, written through Jackson.
package com.ibm.json.java;

import java.util.ArrayList;

@SuppressWarnings({ "rawtypes", "serial" })
public class JSONArray extends ArrayList {

    public JSONArray() {
        super();
    }

    /** The compact JSON text of this array. */
    public String serialize() {
        return JSON.write(this);
    }
}
