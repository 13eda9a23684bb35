// Stand-in for the platform's AdminService (skeleton: members to be written from the callers).
package com.openpages.sdk.admin;

public class AdminService {
}
