// Stand-in for the outside serializer library's JsonSerializer: named by a @JunoProvider, BaseProvider then writes JSON through Jackson.
package com.ibm.juno.core.json;

public class JsonSerializer {

    /** The simple-JSON variant; written as standard JSON. */
    public static class Simple extends JsonSerializer {
    }
}
