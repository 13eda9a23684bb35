// Stand-in for the report server SDK's reply: the details the server sent back.
package com.cognos.developer.schemas.bibus._3;

public class AsynchReply {

    private Object[] details = new Object[0];

    public AsynchReply() {
    }

    public AsynchReply(Object[] details) {
        this.details = details;
    }

    public Object[] getDetails() {
        return details;
    }

    public void setDetails(Object[] details) {
        this.details = details;
    }
}
