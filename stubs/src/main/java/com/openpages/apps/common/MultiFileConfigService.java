// Stand-in for the platform's MultiFileConfigService (skeleton: members to be written from the callers).
package com.openpages.apps.common;

public class MultiFileConfigService {
}
