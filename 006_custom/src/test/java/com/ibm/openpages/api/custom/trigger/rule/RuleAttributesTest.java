/*
 * Checks each trigger rule's attributes by building events with the platform's event factory for
 * saved repository objects and calling isApplicable directly. The shared objects are made once,
 * after signing in through TriggerRulesTest, whose static helpers this class reuses. They are an
 * issue with a priority and an assignee, a task, a risk under a process, and a control. Each case
 * passes its attributes as alternating name and value strings, so a rule sees only the keys that
 * case gives it.
 */
package com.ibm.openpages.api.custom.trigger.rule;

import static com.ibm.openpages.api.custom.trigger.rule.TriggerRulesTest.create;
import static com.ibm.openpages.api.custom.trigger.rule.TriggerRulesTest.resources;
import static com.ibm.openpages.api.custom.trigger.rule.TriggerRulesTest.services;
import static com.ibm.openpages.api.custom.trigger.rule.TriggerRulesTest.setEnum;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.openpages.api.Context;
import com.ibm.openpages.api.resource.IGRCObject;
import com.ibm.openpages.api.resource.IStringField;
import com.ibm.openpages.api.trigger.AbstractRule;
import com.ibm.openpages.api.trigger.TriggerPositionType;
import com.ibm.openpages.api.trigger.events.AbstractEvent;
import com.ibm.openpages.api.trigger.events.GRCTriggerEventFactory;
import com.ibm.openpages.api.trigger.events.TriggerEventType;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The attributes of each rule, on events made by the platform's event factory for objects of the repository, and
 * decided through the rule's entry point as the trigger manager calls it.
 */
class RuleAttributesTest {

    /**
     * The folder in which created issues match with scope self, as the folder tests assert.
     */
    private static final String ISSUE_FOLDER = "/_op_sox/Project/Default/Issue";

    private static IGRCObject issue;
    private static IGRCObject task;
    private static IGRCObject risk;
    private static IGRCObject control;

    @BeforeAll
    static void objects() {
        // This must run first: it sets the static service factory that create, resources and
        // services read, and another class's @BeforeAll does not run for this one.
        TriggerRulesTest.signIn();
        issue = create("SOXIssue", "Open audit finding");
        setEnum(issue, "OPSS-Iss:Priority", "High");
        ((IStringField) issue.getField("OPSS-Iss:Assignee")).setValue("jsmith");
        // The issue is saved after its fields are set; events later re-read it by id, so they see
        // these values.
        issue = resources().saveResource(issue);
        task = create("SOXTask", "Close the finding");
        IGRCObject process = create("SOXProcess", "Purchasing");
        // The risk gets the process as its primary parent before it is saved, so a grandparent
        // check starting from the risk reaches SOXProcess.
        risk = resources().getResourceFactory().createGRCObject("Overpayment",
            services().createMetaDataService().getType("SOXRisk"));
        risk.setPrimaryParent(process);
        risk = resources().saveResource(risk);
        control = create("SOXControl", "Three-way match");
    }

    @Test
    void contentTypeRulesCompareTheObjectsTypeName() {
        // Surrounding spaces in the attribute value are ignored, so " SOXIssue " matches.
        assertTrue(decide(new ContentTypeMatchTrigger(), created(issue), "content.type", " SOXIssue "));
        assertFalse(decide(new ContentTypeMatchTrigger(), created(task), "content.type", "SOXIssue"));
        assertTrue(decide(new ContentTypeMatchTriggerSpecial(), created(issue), "content.type", "SOXIssue"));
        // Without content.type the rules throw IllegalStateException instead of answering false.
        assertThrows(IllegalStateException.class, () -> decide(new ContentTypeMatchRule(), created(issue)));
        assertThrows(IllegalStateException.class, () -> decide(new ContentTypeMatchTrigger(), created(issue)));
    }

    @Test
    void contentTypeMatchTriggerChecksTheSideOfAnAssociationCheckOnNames() {
        // The issue is the parent and the task and the risk are the children.
        AbstractEvent associated = factory().createEvent(TriggerEventType.ASSOCIATE_OBJECTS, issue.getId(),
            Arrays.asList(task.getId(), risk.getId()), TriggerPositionType.PRE, context());
        AbstractEvent oneChild = factory().createEvent(TriggerEventType.ASSOCIATE_OBJECTS, issue.getId(),
            Collections.singletonList(task.getId()), TriggerPositionType.PRE, context());

        // check.on chooses the side; with "parent", parent.type is compared with the parent's
        // type.
        assertTrue(decide(new ContentTypeMatchTrigger(), associated, "check.on", "parent", "parent.type", "SOXIssue"));
        assertFalse(decide(new ContentTypeMatchTrigger(), associated, "check.on", "parent", "parent.type", "SOXRisk"));
        // The task matches but the risk does not, and the child check fails, so one matching child
        // is not enough.
        assertFalse(decide(new ContentTypeMatchTrigger(), associated, "check.on", "child", "content.type", "SOXTask"));
        // With "both", each side must match its own attribute: parent.type for the issue and
        // content.type for the task.
        assertTrue(decide(new ContentTypeMatchTrigger(), oneChild, "check.on", "both", "parent.type", "SOXIssue",
            "content.type", "SOXTask"));
        assertFalse(decide(new ContentTypeMatchTrigger(), oneChild, "check.on", "both", "parent.type", "SOXTask",
            "content.type", "SOXTask"));
        // Without check.on, the association is let through even though no object in it is a
        // control.
        assertTrue(decide(new ContentTypeMatchTrigger(), associated, "content.type", "SOXControl"));
        AbstractEvent dissociated = factory().createEvent(TriggerEventType.DISASSOCIATE_OBJECTS, issue.getId(),
            Arrays.asList(task.getId(), risk.getId()), TriggerPositionType.PRE, context());
        assertFalse(decide(new ContentTypeMatchTrigger(), dissociated, "check.on", "child", "content.type", "SOXTask"));
    }

    @Test
    void contentTypeMatchTriggerSpecialChecksParentsGrandparentsOrChildren() {
        // The arguments are in the opposite order from the association above: the risk list comes
        // first and the control's id last, and the risk is the parent side.
        AbstractEvent associated = factory().createEvent(TriggerEventType.ASSOCIATE_OBJECTS,
            Collections.singletonList(risk.getId()), control.getId(), TriggerPositionType.PRE, context());

        assertTrue(decide(new ContentTypeMatchTriggerSpecial(), associated, "check.on", "parent", "content.type", "SOXRisk"));
        // The grandparent is the risk's primary parent, the process set in objects().
        assertTrue(decide(new ContentTypeMatchTriggerSpecial(), associated, "check.on", "grandparent",
            "content.type", "SOXProcess"));
        assertFalse(decide(new ContentTypeMatchTriggerSpecial(), associated, "check.on", "grandparent",
            "content.type", "SOXRisk"));
        // The child here is the control, so a child check for SOXRisk fails.
        assertFalse(decide(new ContentTypeMatchTriggerSpecial(), associated, "check.on", "child", "content.type", "SOXRisk"));
    }

    @Test
    void copiesAndDeletionsAreCheckedOnTheirObjects() {
        // The task is the copy's source and the issue its destination, as the source and
        // destination checks below show.
        AbstractEvent copied = factory().createEvent(TriggerEventType.COPY_OBJECT, task.getId(), issue.getId(),
            TriggerPositionType.PRE, context());
        AbstractEvent deleted = factory().createEvent(TriggerEventType.DELETE_OBJECTS,
            Arrays.asList(issue.getId(), task.getId()), TriggerPositionType.PRE, context());

        assertTrue(decide(new ContentTypeMatchTrigger(), copied, "check.on", "source", "content.type", "SOXTask"));
        assertTrue(decide(new ContentTypeMatchTriggerSpecial(), copied, "check.on", "destination", "content.type", "SOXIssue"));
        // Without check.on, a copy does not match on its source's type.
        assertFalse(decide(new ContentTypeMatchTrigger(), copied, "content.type", "SOXTask"));
        assertFalse(decide(new ContentTypeMatchTrigger(), deleted, "content.type", "SOXIssue"));
        // The folder rule matches the deletion with recursive scope over a folder above the
        // issue's.
        assertTrue(decide(new FolderMatchTrigger(), deleted, "folder.path", "/_op_sox/Project/Default", "scope", "recursive"));
        assertTrue(decide(new FolderMatchTrigger(), copied, "check.on", "destination", "folder.path", ISSUE_FOLDER,
            "scope", "self"));
    }

    @Test
    void folderMatchTriggerComparesTheParentFolderByScope() {
        // With self, only the object's own folder matches.
        assertTrue(decide(new FolderMatchTrigger(), created(issue), "folder.path", ISSUE_FOLDER, "scope", "self"));
        // "Recursive" in mixed case still works, so scope is compared without regard to case.
        assertTrue(decide(new FolderMatchTrigger(), created(issue), "folder.path", "/_op_sox/Project", "scope", "Recursive"));
        assertFalse(decide(new FolderMatchTrigger(), created(issue), "folder.path", "/_op_sox/Project", "scope", "self"));
        // With no scope at all, even the exact folder does not match.
        assertFalse(decide(new FolderMatchTrigger(), created(issue), "folder.path", ISSUE_FOLDER));
    }

    @Test
    void fieldsMatchTriggerNeedsItsFolderAndEveryFieldCondition() {
        // Folder attributes shared by each case; with() appends the field conditions after them.
        String[] folder = { "folder.path", "/_op_sox/Project", "scope", "recursive" };

        // Conditions are numbered: rule.field.N names a field, rule.field.value.N gives its value
        // and operator.field.N the comparison. All three hold here, including the status condition
        // that gives no value, so the rule passes.
        assertTrue(decide(new FieldsMatchTrigger(), updated(issue), with(folder, "rule.field.1", "OPSS-Iss:Priority",
            "rule.field.value.1", "High", "rule.field.2", "OPSS-Iss:Status", "rule.field.3", "OPSS-Iss:Assignee",
            "rule.field.value.3", "jdoe", "operator.field.3", "!=")));
        assertFalse(decide(new FieldsMatchTrigger(), updated(issue), with(folder, "rule.field.1", "OPSS-Iss:Priority",
            "rule.field.value.1", "Low")));
        // A condition without a value fails for the assignee, which objects() set, while the same
        // form passed for the status above.
        assertFalse(decide(new FieldsMatchTrigger(), updated(issue), with(folder, "rule.field.1", "OPSS-Iss:Assignee")));
        // With operator "==", the priority condition that passes without an operator fails.
        assertFalse(decide(new FieldsMatchTrigger(), updated(issue), with(folder, "rule.field.1", "OPSS-Iss:Priority",
            "rule.field.value.1", "High", "operator.field.1", "==")));
        // The right field values with a folder outside the issue's fail the whole rule.
        assertFalse(decide(new FieldsMatchTrigger(), updated(issue), "folder.path", "/_op_sox/Project/Default/Task",
            "scope", "recursive", "rule.field.1", "OPSS-Iss:Priority", "rule.field.value.1", "High"));
    }

    @Test
    void detectPropertyChangeTriggerRefusesAnUnknownCheck() {
        // An unknown check.for value throws rather than answering false.
        assertThrows(IllegalStateException.class, () -> decide(new DetectPropertyChangeTrigger(), updated(issue),
            "contentTypeName", "SOXIssue", "fields", "OPSS-Iss:Status", "check.for", "MOST"));
        // ANY fails on the task because contentTypeName names SOXIssue.
        assertFalse(decide(new DetectPropertyChangeTrigger(), updated(task), "contentTypeName", "SOXIssue",
            "fields", "OPSS-Iss:Status", "check.for", "ANY"));
    }

    /** The rule's decision with the given attributes (name, value, ...), as the trigger manager asks for it. */
    private static boolean decide(AbstractRule rule, AbstractEvent event, String... attributes) {
        // Attributes are read in name-value pairs; an odd count throws
        // ArrayIndexOutOfBoundsException at the last name, and a repeated name keeps its last
        // value.
        HashMap<String, String> map = new HashMap<String, String>();
        for (int i = 0; i < attributes.length; i += 2) {
            map.put(attributes[i], attributes[i + 1]);
        }
        // Each call site builds a new rule, so attributes from one case never carry into the next.
        rule.setAttributes(map);
        return rule.isApplicable(event);
    }

    private static String[] with(String[] first, String... more) {
        // copyOf pads the array with nulls up to the total length, and arraycopy fills that tail;
        // for example 4 folder strings and 2 more give 6 elements.
        String[] all = Arrays.copyOf(first, first.length + more.length);
        System.arraycopy(more, 0, all, first.length, more.length);
        return all;
    }

    private static AbstractEvent created(IGRCObject object) {
        // The object is re-read by id, so the event carries its saved state rather than the
        // instance passed in.
        return factory().createEvent(TriggerEventType.CREATE_OBJECT, resources().getGRCObject(object.getId()),
            TriggerPositionType.PRE, context());
    }

    private static AbstractEvent updated(IGRCObject object) {
        return factory().createEvent(TriggerEventType.UPDATE_OBJECT, resources().getGRCObject(object.getId()),
            TriggerPositionType.PRE, context());
    }

    private static GRCTriggerEventFactory factory() {
        return GRCTriggerEventFactory.getFactory();
    }

    /** The API context of an event: the session the operation runs in, as the trigger manager gives it. */
    private static Context context() {
        Context context = new Context();
        // Only the session entry is copied into a fresh Context; no other entry of the service
        // context reaches the event.
        context.put("com.ibm.openpages.sdk.service.session",
            services().getContext().get("com.ibm.openpages.sdk.service.session"));
        return context;
    }
}
