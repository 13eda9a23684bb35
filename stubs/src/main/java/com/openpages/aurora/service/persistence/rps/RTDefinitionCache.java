// Stand-in for the platform's RTDefinitionCache (skeleton: members to be written from the callers).
package com.openpages.aurora.service.persistence.rps;

public class RTDefinitionCache {
}
