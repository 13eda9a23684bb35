// Stand-in for the platform's Config (skeleton: members to be written from the callers).
package com.openpages.sdk.admin.configuration;

public class Config {
}
