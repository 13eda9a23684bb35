// Stand-in for the platform's ConfigCache (skeleton: members to be written from the callers).
package com.openpages.sdk.admin.configuration;

public class ConfigCache {
}
