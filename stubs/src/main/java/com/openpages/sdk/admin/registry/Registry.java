// Stand-in for the platform's Registry (skeleton: members to be written from the callers).
package com.openpages.sdk.admin.registry;

public class Registry {
}
