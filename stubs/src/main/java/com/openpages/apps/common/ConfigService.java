// Stand-in for the platform's ConfigService (skeleton: members to be written from the callers).
package com.openpages.apps.common;

public class ConfigService {
}
