// Stand-in for the platform's ResourceComment (skeleton: members to be written from the callers).
package com.openpages.sdk.repository;

public class ResourceComment {
}
