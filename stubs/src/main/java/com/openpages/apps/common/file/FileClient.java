// Stand-in for the platform's FileClient (skeleton: members to be written from the callers).
package com.openpages.apps.common.file;

public class FileClient {
}
