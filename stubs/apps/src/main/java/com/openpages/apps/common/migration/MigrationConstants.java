// Stand-in for the platform's configuration migration constants: the files of a migration package, kept in the export folder.
package com.openpages.apps.common.migration;


public class MigrationConstants {

    public static final String OM_FILTER_FILE = "environment-migration/export/om-filter.xml";

    public static final String OM_PROPERTY_FILE = "environment-migration/export/ObjectManager.properties";
}
