// Stand-in for the platform's ContentTypeId (skeleton: members to be written from the callers).
package com.openpages.sdk.metadata;

public interface ContentTypeId {
}
