// Stand-in for the platform's FileTypeId (skeleton: members to be written from the callers).
package com.openpages.sdk.metadata;

public class FileTypeId {
}
