// Stand-in for the platform's AuroraRegistry (skeleton: members to be written from the callers).
package com.openpages.aurora.service.registry;

public class AuroraRegistry {
}
