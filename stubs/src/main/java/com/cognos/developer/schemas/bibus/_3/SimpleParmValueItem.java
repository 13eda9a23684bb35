// Stand-in for the report server SDK's simple parameter value: holds one "use" value.
package com.cognos.developer.schemas.bibus._3;

public class SimpleParmValueItem extends ParmValueItem {

    private String use;

    public String getUse() {
        return use;
    }

    public void setUse(String use) {
        this.use = use;
    }
}
