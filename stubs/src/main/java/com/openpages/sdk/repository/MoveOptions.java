// Stand-in for the platform's MoveOptions (skeleton: members to be written from the callers).
package com.openpages.sdk.repository;

public class MoveOptions {
}
