// Stand-in for the platform's LoginOptions (skeleton: members to be written from the callers).
package com.openpages.sdk;

public class LoginOptions {
}
