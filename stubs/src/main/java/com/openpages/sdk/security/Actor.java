// Stand-in for the platform's Actor (skeleton: members to be written from the callers).
package com.openpages.sdk.security;

public class Actor {
}
