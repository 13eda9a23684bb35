// Stand-in for the platform's MigrationProcess (skeleton: members to be written from the callers).
package com.openpages.apps.common.migration.process;

public class MigrationProcess {
}
