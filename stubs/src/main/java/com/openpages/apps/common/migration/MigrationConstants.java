// Stand-in for the platform's MigrationConstants (skeleton: members to be written from the callers).
package com.openpages.apps.common.migration;

public class MigrationConstants {
}
