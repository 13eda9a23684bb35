// Stand-in for the platform's file type id: a long value, equal by value.
package com.openpages.sdk.metadata;

import com.openpages.sdk.common.ObjectId;

public class FileTypeId extends ObjectId {

    public FileTypeId(long id) {
        super(id);
    }
}
