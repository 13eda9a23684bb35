// Stand-in for the platform's AdminServiceManager (skeleton: members to be written from the callers).
package com.openpages.aurora.service.admin;

public class AdminServiceManager {
}
