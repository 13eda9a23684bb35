// Stand-in for the platform's ResourceCommentType (skeleton: members to be written from the callers).
package com.openpages.sdk.repository;

public class ResourceCommentType {
}
