// Stand-in for the platform's AdminClient (skeleton: members to be written from the callers).
package com.openpages.apps.common.admin;

public class AdminClient {
}
