/*
 * Runs the rules end to end: objects are saved through the resource service, the platform fires
 * the test trigger definitions, and RecordingHandler's shared list shows which saves got through.
 * Signing in sets a static service factory that the static helpers use, and RuleAttributesTest
 * calls signIn and these helpers too. The list is cleared before each test, and again inside a
 * test wherever setup saves would otherwise be recorded.
 */
package com.ibm.openpages.api.custom.trigger.rule;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ibm.openpages.api.Context;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.resource.IEnumField;
import com.ibm.openpages.api.resource.IGRCObject;
import com.ibm.openpages.api.resource.IStringField;
import com.ibm.openpages.api.service.IResourceService;
import com.ibm.openpages.api.service.IServiceFactory;
import com.ibm.openpages.api.service.ServiceFactory;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The rules as the platform runs them: objects are created and changed through the resource service, and the triggers
 * of src/test/resources/platform/trigger-definitions.xml record what their rules let through.
 */
class TriggerRulesTest {

    private static IServiceFactory services;

    @BeforeAll
    static void signIn() {
        Context context = new Context();
        context.put("com.ibm.openpages.sdk.service.username", "OpenPagesAdministrator");
        context.put("com.ibm.openpages.sdk.service.password", "OpenPages.Admin1");
        // The factory is kept for every test; the helpers create a new resource service from it on
        // each call.
        services = ServiceFactory.getServiceFactory(context);
    }

    @BeforeEach
    void forget() {
        // RECORDED is static and shared by the handler of every trigger, so entries from earlier
        // tests would otherwise remain.
        RecordingHandler.RECORDED.clear();
    }

    @Test
    void aCreationIsLetThroughForTheRulesTypeOnly() {
        create("SOXIssue", "Late shipment");
        create("SOXTask", "Call the carrier");

        // Only the issue is recorded; the task's creation is not let through.
        assertEquals(Collections.singletonList("issue created: Late shipment"), RecordingHandler.RECORDED);
    }

    @Test
    void anUpdateIsLetThroughWhenAllOrAnyOfTheFieldsChanged() {
        Id issue = create("SOXIssue", "Missing invoice").getId();
        // The creation itself was recorded; clearing the list leaves only the update entries.
        RecordingHandler.RECORDED.clear();

        IGRCObject object = resources().getGRCObject(issue);
        setEnum(object, "OPSS-Iss:Status", "In Progress");
        setEnum(object, "OPSS-Iss:Priority", "High");
        resources().saveResource(object);
        // Two of the three watched fields changed, so only the "any" trigger records.
        assertEquals(Collections.singletonList("any changed: Missing invoice"), RecordingHandler.RECORDED);

        RecordingHandler.RECORDED.clear();
        object = resources().getGRCObject(issue);
        setEnum(object, "OPSS-Iss:Status", "Closed");
        setEnum(object, "OPSS-Iss:Priority", "Low");
        ((IStringField) object.getField("OPSS-Iss:Assignee")).setValue("jsmith");
        resources().saveResource(object);
        // Status, priority and assignee all changed, so both triggers record, the "all" entry
        // first.
        assertEquals(Arrays.asList("all changed: Missing invoice", "any changed: Missing invoice"),
            RecordingHandler.RECORDED);
    }

    static IGRCObject create(String type, String name) {
        // Saving the new object runs the creation triggers; the saved object is returned.
        IGRCObject object = resources().getResourceFactory().createGRCObject(name,
            services.createMetaDataService().getType(type));
        return resources().saveResource(object);
    }

    static void setEnum(IGRCObject object, String field, String value) {
        IEnumField enumField = (IEnumField) object.getField(field);
        // The enum value is looked up by name in the field's definition and then set.
        enumField.setEnumValue(enumField.getFieldDefinition().getEnumValue(value));
    }

    static IResourceService resources() {
        return services.createResourceService();
    }

    static IServiceFactory services() {
        return services;
    }
}
