// Stand-in for the platform's User (skeleton: members to be written from the callers).
package com.openpages.sdk.security;

public class User {
}
