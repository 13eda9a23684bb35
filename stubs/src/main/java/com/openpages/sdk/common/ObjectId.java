// Stand-in for the platform's object id: a long value, equal by value; the base of every id type.
package com.openpages.sdk.common;

import java.io.Serializable;

public class ObjectId implements Serializable, Comparable<ObjectId> {

    private static long last;

    private final long id;

    /** The next value of the one id sequence shared by every store of the stand-in. */
    public static synchronized long next() {
        return ++last;
    }

    public ObjectId(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ObjectId && ((ObjectId) o).id == id;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(id);
    }

    @Override
    public int compareTo(ObjectId o) {
        return Long.compare(id, o.id);
    }

    @Override
    public String toString() {
        return String.valueOf(id);
    }
}
