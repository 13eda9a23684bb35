/*
 * Names the resource keys for the RCA import process messages, grouped by prefix. The info keys
 * cover start-up, parent creation and counts per item type, and there are one warning key and two
 * error keys. Each value is a key to look up, not the text that is shown.
 */
package com.ibm.openpages.integration.rca.process;

public interface RCAImportAppStrings {
    String INFO_STARTING = "com.rca.process.info.start";
    String INFO_CREATING_PARENT = "com.rca.process.info.create.parent";
    /**
     * Each OpenPages count has a plain key plus created and updated variants, while each RCA count
     * has only the plain key.
     */
    String INFO_COUNT_RCADOCUMENT = "com.rca.process.info.count.rcadocument";
    String INFO_COUNT_OPMANDATE = "com.rca.process.info.count.opmandate";
    String INFO_COUNT_OPMANDATE_CREATED = "com.rca.process.info.count.opmandate.created";
    String INFO_COUNT_OPMANDATE_UPDATED = "com.rca.process.info.count.opmandate.updated";
    String INFO_COUNT_RCAOBLIGATION = "com.rca.process.info.count.rcaobligation";
    String INFO_COUNT_OPREQUIREMENT = "com.rca.process.info.count.oprequirement";
    String INFO_COUNT_OPREQUIREMENT_CREATED = "com.rca.process.info.count.oprequirement.created";
    String INFO_COUNT_OPREQUIREMENT_UPDATED = "com.rca.process.info.count.oprequirement.updated";
    String INFO_COUNT_RCACONTROL = "com.rca.process.info.count.rcacontrol";
    String INFO_COUNT_OPCONTROL = "com.rca.process.info.count.opcontrol";
    String INFO_COUNT_OPCONTROL_CREATED = "com.rca.process.info.count.opcontrol.created";
    String INFO_COUNT_OPCONTROL_UPDATED = "com.rca.process.info.count.opcontrol.updated";
    String WARN_MISSING_ENUM_VALUE = "com.rca.process.warn.missing.enum.value";
    String ERROR_CREATE_PARENT_ENTITIES = "com.rca.process.error.create.parent.entities";
    String ERROR_INVALID_ACCESS = "com.rca.process.error.invalid.access";
}
