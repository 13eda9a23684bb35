// Stand-in for the platform's SubResourceTypeId (skeleton: members to be written from the callers).
package com.openpages.sdk.repository;

public class SubResourceTypeId {
}
