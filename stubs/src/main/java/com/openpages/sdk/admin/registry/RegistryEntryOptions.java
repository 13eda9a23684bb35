// Stand-in for the platform's RegistryEntryOptions (skeleton: members to be written from the callers).
package com.openpages.sdk.admin.registry;

public class RegistryEntryOptions {
}
