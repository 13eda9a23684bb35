// Stand-in for the platform's ConfiguratorMigrationProcess (skeleton: members to be written from the callers).
package com.openpages.apps.common.migration.process;

public class ConfiguratorMigrationProcess {
}
