// Stand-in for the platform's RegistryEntrySummary (skeleton: members to be written from the callers).
package com.openpages.sdk.admin.registry;

public class RegistryEntrySummary {
}
