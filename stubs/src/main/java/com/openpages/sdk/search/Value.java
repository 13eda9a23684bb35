// Stand-in for the platform's search Value: one typed value of a search condition.
package com.openpages.sdk.search;

import com.openpages.sdk.common.ObjectId;

import java.io.Serializable;
import java.util.Date;

public class Value implements Serializable, Cloneable {

    private Object value;

    public Value() {
    }

    public Value(String value) {
        this.value = value;
    }

    public Value(int value) {
        this.value = Integer.valueOf(value);
    }

    public Value(double value) {
        this.value = Double.valueOf(value);
    }

    public Value(boolean value) {
        this.value = Boolean.valueOf(value);
    }

    public Value(Date value) {
        this.value = value;
    }

    public Value(ObjectId value) {
        this.value = value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setValue(int value) {
        this.value = Integer.valueOf(value);
    }

    public void setValue(double value) {
        this.value = Double.valueOf(value);
    }

    public void setValue(boolean value) {
        this.value = Boolean.valueOf(value);
    }

    public void setValue(Date value) {
        this.value = value;
    }

    public void setValue(ObjectId value) {
        this.value = value;
    }

    public Object getObjectValue() {
        return value;
    }

    public String getStringValue() {
        return value == null ? null : value.toString();
    }

    public int getIntValue() {
        return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(value.toString());
    }

    public double getFloatValue() {
        return value instanceof Number ? ((Number) value).doubleValue() : Double.parseDouble(value.toString());
    }

    public boolean getBooleanValue() {
        return value instanceof Boolean ? (Boolean) value : Boolean.parseBoolean(String.valueOf(value));
    }

    public Date getDateValue() {
        return (Date) value;
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        }
        catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
