// Stand-in for the platform's VersionLog (skeleton: members to be written from the callers).
package com.openpages.sdk.repository;

public class VersionLog {
}
