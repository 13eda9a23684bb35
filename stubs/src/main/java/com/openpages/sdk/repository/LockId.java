// Stand-in for the platform's LockId (skeleton: members to be written from the callers).
package com.openpages.sdk.repository;

public class LockId {
}
