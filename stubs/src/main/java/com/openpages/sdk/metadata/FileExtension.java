// Stand-in for the platform's FileExtension (skeleton: members to be written from the callers).
package com.openpages.sdk.metadata;

public class FileExtension {
}
