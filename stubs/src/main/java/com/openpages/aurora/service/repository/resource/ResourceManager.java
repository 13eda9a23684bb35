// Stand-in for the platform's ResourceManager (skeleton: members to be written from the callers).
package com.openpages.aurora.service.repository.resource;

public class ResourceManager {
}
