// Stand-in for the platform's FileTypeNotFoundException (skeleton: members to be written from the callers).
package com.openpages.sdk.metadata;

public class FileTypeNotFoundException extends Exception {
}
