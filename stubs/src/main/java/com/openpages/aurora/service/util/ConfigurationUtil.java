// Stand-in for the platform's ConfigurationUtil (skeleton: members to be written from the callers).
package com.openpages.aurora.service.util;

public class ConfigurationUtil {
}
