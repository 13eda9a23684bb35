// Stand-in for the platform's IConfig (skeleton: members to be written from the callers).
package com.openpages.sdk.admin.configuration;

public interface IConfig {
}
