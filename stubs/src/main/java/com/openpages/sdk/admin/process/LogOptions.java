// Stand-in for the platform's process log query options: a 1-based row range (0 for no bound).
package com.openpages.sdk.admin.process;

public class LogOptions {

    private int startRow;
    private int endRow;

    public int getStartRow() {
        return startRow;
    }

    public void setStartRow(int startRow) {
        this.startRow = startRow;
    }

    public int getEndRow() {
        return endRow;
    }

    public void setEndRow(int endRow) {
        this.endRow = endRow;
    }
}
