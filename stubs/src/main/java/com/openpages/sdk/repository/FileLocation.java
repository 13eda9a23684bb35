// Stand-in for the platform's FileLocation (skeleton: members to be written from the callers).
package com.openpages.sdk.repository;

public class FileLocation {
}
