// Stand-in for the platform's ObjectSW (skeleton: members to be written from the callers).
package com.openpages.sdk.application.repository;

public class ObjectSW {
}
