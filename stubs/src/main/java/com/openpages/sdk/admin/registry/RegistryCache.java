// Stand-in for the platform's RegistryCache (skeleton: members to be written from the callers).
package com.openpages.sdk.admin.registry;

public class RegistryCache {
}
