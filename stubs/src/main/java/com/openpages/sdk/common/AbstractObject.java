// Stand-in for the platform's AbstractObject: base of the platform's value objects, carrying when it was last changed.
package com.openpages.sdk.common;

import java.io.Serializable;
import java.util.Date;

public abstract class AbstractObject implements Serializable {

    private Date modifyDate;

    public Date getModifyDate() {
        return modifyDate;
    }

    public void setModifyDate(Date modifyDate) {
        this.modifyDate = modifyDate;
    }
}
