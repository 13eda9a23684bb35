// Stand-in for the platform's ApplicationConfigService (skeleton: members to be written from the callers).
package com.openpages.apps.common;

public class ApplicationConfigService {
}
