// Stand-in for the platform's AclManager (skeleton: members to be written from the callers).
package com.openpages.aurora.service.repository.security;

public class AclManager {
}
