// Stand-in for the platform's configuration migration constants: the files of a migration package.
package com.openpages.apps.common.migration;


public class MigrationConstants {

    public static final String OM_FILTER_FILE = "migration/om-filter.xml";

    public static final String OM_PROPERTY_FILE = "migration/ObjectManager.properties";
}
