/*
 * Builds trigger events through the shared factory and checks which event class and fields come
 * out of each argument shape, and when the factory returns null instead. It also checks how
 * DefaultRule and DefaultEventHandler route a general AbstractEvent to the overload for its
 * runtime class, and how throwException turns a message key or pattern into a GRCTriggerException.
 * The remaining tests save objects so that lifecycle and mail triggers run, with mail caught by a
 * LocalMailServer. Some factory results depend on attributes of the TriggerContext: those tests
 * start it first and clear it in finally so it cannot leak into later tests.
 */
package com.ibm.openpages.api.trigger;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.openpages.api.Context;
import com.ibm.openpages.api.OpenPagesException;
import com.ibm.openpages.api.application.LocalMailServer;
import com.ibm.openpages.api.metadata.ITypeDefinition;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.resource.IEnumField;
import com.ibm.openpages.api.resource.IGRCObject;
import com.ibm.openpages.api.resource.IStringField;
import com.ibm.openpages.api.service.IResourceService;
import com.ibm.openpages.api.service.IServiceFactory;
import com.ibm.openpages.api.service.ServiceFactory;
import com.ibm.openpages.api.service.local.LocalServicesTest;
import com.ibm.openpages.api.trigger.events.AbstractEvent;
import com.ibm.openpages.api.trigger.events.AssociateResourceEvent;
import com.ibm.openpages.api.trigger.events.CopyResourceEvent;
import com.ibm.openpages.api.trigger.events.CreateResourceEvent;
import com.ibm.openpages.api.trigger.events.DeleteResourceEvent;
import com.ibm.openpages.api.trigger.events.GRCTriggerEventFactory;
import com.ibm.openpages.api.trigger.events.MoveResourceEvent;
import com.ibm.openpages.api.trigger.events.QueryEvent;
import com.ibm.openpages.api.trigger.events.ReassignPrimaryParentEvent;
import com.ibm.openpages.api.trigger.events.RenameResourceEvent;
import com.ibm.openpages.api.trigger.events.SearchEvent;
import com.ibm.openpages.api.trigger.events.TriggerEventType;
import com.ibm.openpages.api.trigger.events.UpdateResourceEvent;
import com.ibm.openpages.api.trigger.ext.DefaultEventHandler;
import com.ibm.openpages.api.trigger.ext.DefaultRule;
import com.ibm.openpages.api.trigger.oob.SendEmailEventHandler;
import com.ibm.openpages.service.query.QueryOptions;
import com.openpages.sdk.Openpages;
import com.openpages.sdk.repository.CopyOptions;
import com.openpages.sdk.repository.ResourceId;
import com.openpages.sdk.trigger.TriggerContext;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.Test;

/**
 * Trigger events as the trigger manager has the factory build them, and the rule and handler bases that receive them.
 */
class TriggerEventsTest {

	/**
	 * One factory instance serves every test; the class it builds depends on both the event type
	 * and the order and kinds of arguments given to createEvent.
	 */
	static final GRCTriggerEventFactory FACTORY = GRCTriggerEventFactory.getFactory();
	static final TriggerPositionType PRE = TriggerPositionType.PRE;
	static final TriggerPositionType POST = TriggerPositionType.POST;

	@Test
	void theFactoryBuildsTheEventOfAnOperation() {
		Context context = new Context();
		List<Id> parents = Arrays.asList(new Id("11"), new Id("12"));

		// A parent list plus one child id with ASSOCIATE_OBJECTS gives an AssociateResourceEvent
		// that keeps the list, the child, the same Context instance and the position.
		AbstractEvent event = FACTORY.createEvent(TriggerEventType.ASSOCIATE_OBJECTS, parents, new Id("20"), PRE, context);
		AssociateResourceEvent associate = assertInstanceOf(AssociateResourceEvent.class, event);
		assertEquals(parents, associate.getParents());
		assertEquals(new Id("20"), associate.getChild());
		assertSame(context, associate.getContext());
		assertEquals(PRE, associate.getPosition());
		// No trigger context has been started yet, so nothing marks this event as part of an outer
		// create.
		assertFalse(associate.hasOuterCreateWithRelationsEvent());

		// under an outer create with relations of a parent, the event is marked, and the outer trigger context stays
		assertTrue(TriggerContext.set());
		try {
			// The key ends with 12, the id of one of the two parents, and that is enough for the
			// next event to be marked.
			TriggerContext.get().addContextAttribute("create.object.with.relations.12", Boolean.TRUE);
			assertTrue(FACTORY.createEvent(TriggerEventType.ASSOCIATE_OBJECTS, parents, new Id("20"), PRE, context)
					.hasOuterCreateWithRelationsEvent());
			// The factory only reads the attribute: it is still there afterwards for the outer
			// operation.
			assertEquals(Boolean.TRUE, TriggerContext.get().getContextAttribute("create.object.with.relations.12"));
		} finally {
			TriggerContext.clear();
		}
	}

	@Test
	void eachOperationGetsItsOwnEventAndOthersNone() {
		Context context = new Context();
		Id source = new Id("31");
		Id target = new Id("32");

		// A list of ids with DELETE_OBJECTS gives a DeleteResourceEvent that keeps the list in its
		// order.
		assertEquals(Arrays.asList(source, target), ((DeleteResourceEvent) FACTORY.createEvent(TriggerEventType.DELETE_OBJECTS,
				Arrays.asList(source, target), PRE, context)).getResourceIds());
		// With the list (31, 32) and the separate id 33, getParent answers 31, the first id of the
		// list.
		assertEquals(source, ((ReassignPrimaryParentEvent) FACTORY.createEvent(TriggerEventType.REASSIGN_PRIMARY_PARENT,
				Arrays.asList(source, target), new Id("33"), PRE, context)).getParent());

		// The copied object's ResourceId 42, passed as the last argument, comes back converted to
		// Id "42".
		CopyResourceEvent copies = (CopyResourceEvent) FACTORY.createEvent(TriggerEventType.COPY_OBJECTS, source, target, "Copy",
				new CopyOptions(), POST, context, new ResourceId(42));
		assertEquals(new Id("42"), copies.getCopiedObjectId());
		// A single COPY_OBJECT carries no copied id argument. The factory takes it from the
		// trigger context, under a key built from "copyResource", the source id 31 and the target
		// id 32, which gives 43 here.
		TriggerContext.set();
		try {
			TriggerContext.get().addContextAttribute("copyResource.31.32", new ResourceId(43));
			assertEquals(new Id("43"), ((CopyResourceEvent) FACTORY.createEvent(TriggerEventType.COPY_OBJECT, source, target, POST, context))
					.getCopiedObjectId());
		} finally {
			TriggerContext.clear();
		}

		// The same five-argument form builds both moves and renames; the event type picks the
		// class. The move keeps the target id, and the rename, given a null target, keeps the new
		// name.
		MoveResourceEvent move = (MoveResourceEvent) FACTORY.createEvent(TriggerEventType.MOVE_OBJECT, source, target, "ignored", null, PRE, context);
		assertEquals(TriggerEventType.MOVE_OBJECT, move.getTriggerEventType());
		assertEquals(target, move.getTargetId());
		assertEquals("Renamed", ((RenameResourceEvent) FACTORY.createEvent(TriggerEventType.RENAME_OBJECT, source, null, "Renamed", null, PRE,
				context)).getNewName());

		// QUERY_OBJECTS with a query, a count of 5 and options gives a QueryEvent that returns the
		// query text unchanged.
		assertEquals("SELECT [Name] FROM [SOXIssue]", ((QueryEvent) FACTORY.createEvent(TriggerEventType.QUERY_OBJECTS,
				"SELECT [Name] FROM [SOXIssue]", 5, new QueryOptions(), PRE, context)).getSqlQuery());
		Object[] args = { "criteria" };
		// The search event holds the very argument array it was given, not a copy.
		assertSame(args, ((SearchEvent) FACTORY.createEvent(TriggerEventType.SEARCH_OBJECTS, PRE, context, args)).getSdkArgs());

		// A shape the type does not accept gives null rather than an exception: an update with a
		// bare id, a delete with two ids instead of a list, and a single copy whose source is a
		// list.
		assertNull(FACTORY.createEvent(TriggerEventType.UPDATE_OBJECT, source, PRE, context));
		assertNull(FACTORY.createEvent(TriggerEventType.DELETE_OBJECTS, source, target, PRE, context));
		assertNull(FACTORY.createEvent(TriggerEventType.COPY_OBJECT, Collections.singletonList(source), target, PRE, context));
	}

	@Test
	void aDefaultRuleAppliesOnlyWhereItsSubclassSaysSo() {
		Context context = new Context();
		// Only the delete and create overloads are overridden; every other event type falls back
		// to DefaultRule's own answer.
		DefaultRule deletesOnly = new DefaultRule() {
			@Override
			public boolean isApplicable(DeleteResourceEvent event) {
				return true;
			}

			@Override
			public boolean isApplicable(CreateResourceEvent event) {
				return event.getTriggerEventType() == TriggerEventType.CREATE_OBJECT_W_RELATIONS;
			}
		};

		// The cast to AbstractEvent selects the general isApplicable, which routes on the runtime
		// class to the delete overload.
		assertTrue(deletesOnly.isApplicable((AbstractEvent) new DeleteResourceEvent(new Id("1"), PRE, context)));
		// A null object with empty parent and child arrays still builds a CreateResourceEvent of
		// type CREATE_OBJECT_W_RELATIONS, so the overridden create check answers true.
		assertTrue(deletesOnly.isApplicable(FACTORY.createEvent(TriggerEventType.CREATE_OBJECT_W_RELATIONS, null, PRE, context,
				new Id[0], new Id[0])));
		// Update and move reach DefaultRule's own overloads, which answer false.
		assertFalse(deletesOnly.isApplicable((AbstractEvent) new UpdateResourceEvent(null, PRE, context)));
		assertFalse(deletesOnly.isApplicable((AbstractEvent) new MoveResourceEvent(TriggerEventType.MOVE_OBJECT, new Id("1"), null, null, PRE,
				context)));
	}

	@Test
	void aDefaultHandlerHandsEachEventToItsOwnMethod() throws Exception {
		Context context = new Context();
		// Only the rename overload is overridden to refuse.
		DefaultEventHandler refusesRenames = new DefaultEventHandler() {
			@Override
			public boolean handleEvent(RenameResourceEvent event) {
				return false;
			}
		};

		assertFalse(refusesRenames.handleEvent((AbstractEvent) new RenameResourceEvent(new Id("1"), "New", PRE, context)));
		// A move and a query reach DefaultEventHandler's own handling, which answers true.
		assertTrue(refusesRenames.handleEvent((AbstractEvent) new MoveResourceEvent(TriggerEventType.MOVE_OBJECT, new Id("1"), null, null, PRE,
				context)));
		assertTrue(refusesRenames.handleEvent(new QueryEvent(PRE, context)));
	}

	@Test
	void aHandlerReportsItsErrorAsATriggerErrorWithTheResolvedText() throws Exception {
		DefaultEventHandler handler = new DefaultEventHandler();
		Context signedIn = new Context();
		// The signed-in SDK session stored in the context is what lets message keys resolve; the
		// format-error case below uses a context without one.
		signedIn.put(Context.SERVICE_SESSION, Openpages.getInstance("WebSphere", null).createSession("OpenPagesAdministrator", "OpenPages.Admin1", null));
		IllegalStateException cause = new IllegalStateException("the cause");

		// Arguments 3 and 4 are formatted into the text the key names. That text becomes the
		// exception's single parameter, and the given cause is kept as the exception's cause.
		GRCTriggerException e = assertThrows(GRCTriggerException.class, () -> handler.throwException(
				"com.rca.process.info.count.opcontrol", Arrays.<Object>asList(3, 4), cause, signedIn));
		assertEquals(-72L, e.getCode());
		assertEquals(Collections.singletonList("Controls: 3 created, 4 updated."), e.getParameters());
		assertSame(cause, e.getCause());

		// Text that is not a known key is used as the pattern itself, so {0} becomes "x".
		assertEquals("Not found: x", assertThrows(GRCTriggerException.class, () -> handler.throwException("Not found: {0}",
				Arrays.<Object>asList("x"), null, signedIn)).getParameters().get(0));
		// With no session in the context the text cannot be resolved, and the parameter starts
		// with the format-error message instead.
		assertTrue(((String) assertThrows(GRCTriggerException.class, () -> handler.throwException("key", Collections.emptyList(), null,
				new Context())).getParameters().get(0)).startsWith("Trigger error message format error"));
		// A null message gives the fixed "not provided" text rather than failing.
		assertEquals("Trigger error message not provided", assertThrows(GRCTriggerException.class, () -> handler.throwException(null,
				Collections.emptyList(), null, signedIn)).getParameters().get(0));

		// the e-mail handler without its user fields fails the same way, keeping the cause
		SendEmailEventHandler mailer = new SendEmailEventHandler();
		// The handler gets no setAttributes call and the update event holds a null resource; the
		// NullPointerException that results is wrapped as the GRCTriggerException's cause.
		GRCTriggerException failed = assertThrows(GRCTriggerException.class,
				() -> mailer.handleEvent((AbstractEvent) new UpdateResourceEvent(null, PRE, signedIn)));
		assertInstanceOf(NullPointerException.class, failed.getCause());
	}

	@Test
	void aLossEventTakesOnlyItsStagesTransitionAndMovedFromTriageToReviewMailsItsAssigneeTheLifecyclesText() throws Exception {
		// The lifecycle checks and the mail trigger both run inside saveResource, so each save
		// below is where a refusal or a mail happens.
		IServiceFactory services = LocalServicesTest.signIn("OpenPagesAdministrator", "OpenPages.Admin1");
		IResourceService resources = services.createResourceService();
		ITypeDefinition type = services.createMetaDataService().getType("LossEvent");
		try (LocalMailServer mail = new LocalMailServer()) {
			// Mail settings are read as system properties named by their settings path. Pointing
			// the port at the local server catches the mail, and finally clears it so later tests
			// do not send there.
			System.setProperty("/OpenPages/Applications/Common/Email/SMTP Port", String.valueOf(mail.port()));
			IGRCObject event = resources.getResourceFactory().createGRCObject("TET Moved on", type);
			event.setParentFolder(resources.getFolder(type.getRootFolderPath()));
			((IStringField) event.getField("OPLC-Std:LCAssignee")).setValue("jsmith");
			event = resources.saveResource(event);
			IEnumField transition = (IEnumField) event.getField("OPLC-LossEvent:LCTransition");
			// While the stage is Triage, Close fails the lifecycle condition that the stage be
			// Review, so the save is refused with that message.
			transition.setEnumValue(transition.getFieldDefinition().getEnumValue("Close"));
			IGRCObject closing = event;
			assertEquals("The object does not meet the conditions of this lifecycle transition: <BR/>The field LCStage must be equal to Review.",
					assertThrows(OpenPagesException.class, () -> resources.saveResource(closing)).getLocalizedMessage());
			// The object is read again from the store, so the stage checked is what the refused
			// save left stored, Triage.
			event = resources.getGRCObject(event.getId());
			assertEquals("Triage", ((IEnumField) event.getField("OPLC-LossEvent:LCStage")).getEnumValue().getName());
			transition = (IEnumField) event.getField("OPLC-LossEvent:LCTransition");
			// Submit takes Triage to Review, and this save is the one that sends the single mail.
			transition.setEnumValue(transition.getFieldDefinition().getEnumValue("Submit"));
			event = resources.saveResource(event);
			assertEquals("Review", ((IEnumField) resources.getGRCObject(event.getId()).getField("OPLC-LossEvent:LCStage")).getEnumValue().getName());
			List<MimeMessage> sent = mail.received(1);
			assertEquals("jsmith@localhost", sent.get(0).getAllRecipients()[0].toString());
			assertEquals("Loss event TET Moved on was assigned to you", sent.get(0).getSubject());
			// The body has the new stage name followed by an HTML break; on failure the whole body
			// is printed.
			assertTrue(String.valueOf(sent.get(0).getContent()).contains("Review<br>"), String.valueOf(sent.get(0).getContent()));
		} finally {
			System.clearProperty("/OpenPages/Applications/Common/Email/SMTP Port");
		}
	}

	@Test
	void theMailHandlerMailsTheRecipientWhenAPicklistItNamesIsLeftEmpty() throws Exception {
		// The context carries a user name and password rather than a session; ServiceFactory signs
		// in with them.
		Context signedIn = new Context();
		signedIn.put(Context.SERVICE_USER_NAME, "OpenPagesAdministrator");
		signedIn.put(Context.SERVICE_USER_PASSWORD, "OpenPages.Admin1");
		IResourceService resources = ServiceFactory.getServiceFactory(signedIn).createResourceService();
		ITypeDefinition type = ServiceFactory.getServiceFactory(signedIn).createMetaDataService().getType("SOXSubaccount");
		IGRCObject account = resources.getResourceFactory().createGRCObject("TET Sub-Account", type);
		account.setParentFolder(resources.getFolder(type.getRootFolderPath()));
		((IStringField) account.getField("OPSS-Notice:Recipient")).setValue("jsmith");
		IGRCObject saved = resources.saveResource(account);
		SendEmailEventHandler mailer = new SendEmailEventHandler();
		// These attributes tell the handler which field names the user to mail, which string keys
		// give the subject and body, and which fields fill each one's parameters.
		HashMap<String, String> attributes = new HashMap<String, String>();
		attributes.put("user.fields", "OPSS-Notice:Recipient");
		attributes.put("email.subject.string.key", "com.trigger.email.recipient.subject");
		attributes.put("email.subject.parameter.fields", "name");
		attributes.put("email.body.string.key", "com.trigger.email.recipient.body");
		attributes.put("email.body.parameter.fields", "OPSS-Notice:Priority");
		mailer.setAttributes(attributes);
		try (LocalMailServer mail = new LocalMailServer()) {
			System.setProperty("/OpenPages/Applications/Common/Email/SMTP Port", String.valueOf(mail.port()));
			// The handler is called directly with a POST update of the saved object; it answers
			// true and one mail arrives even with Priority empty.
			assertTrue(mailer.handleEvent(new UpdateResourceEvent(saved, POST, signedIn)));
			// The subject key's parameter is filled from the object's name.
			assertEquals("TET Sub-Account is yours", mail.received(1).get(0).getSubject());
		} finally {
			System.clearProperty("/OpenPages/Applications/Common/Email/SMTP Port");
		}
	}

	@Test
	void anAssessmentsAssigneeIsMailedTheTitleOfItsTemplateAsWritten() throws Exception {
		IServiceFactory services = LocalServicesTest.signIn("OpenPagesAdministrator", "OpenPages.Admin1");
		IResourceService resources = services.createResourceService();
		IGRCObject template = resources.getResourceFactory().createGRCObject("TET Template",
				services.createMetaDataService().getType("QuestionnaireTemplate"));
		((IStringField) template.getField("OPSS-Qtemp-Shared:Title")).setValue("Spend over $5 review");
		template = resources.saveResource(template);
		ITypeDefinition type = services.createMetaDataService().getType("QuestionnaireAssessment");
		try (LocalMailServer mail = new LocalMailServer()) {
			System.setProperty("/OpenPages/Applications/Common/Email/SMTP Port", String.valueOf(mail.port()));
			IGRCObject assessment = resources.getResourceFactory().createGRCObject("TET Assessment", type);
			assessment.setParentFolder(resources.getFolder(type.getRootFolderPath()));
			IEnumField lifecycle = (IEnumField) assessment.getField("OPLC-QAssessment:LCName");
			// The assessment runs the 2Stage lifecycle; the mail comes from the later save that
			// sets the assignee.
			lifecycle.setEnumValue(lifecycle.getFieldDefinition().getEnumValue("2Stage"));
			assessment = resources.saveResource(assessment);
			// Links the template to the saved assessment, so that the mail sent on assignment can
			// name the template's title.
			resources.associate(assessment.getId(), Collections.emptyList(), Collections.singletonList(template.getId()));
			// Read again after associating, so the assignee is set and saved on the stored,
			// associated object.
			assessment = resources.getGRCObject(assessment.getId());
			((IStringField) assessment.getField("OPLC-Std:LCAssignee")).setValue("jsmith");
			resources.saveResource(assessment);
			String body = String.valueOf(mail.received(1).get(0).getContent());
			assertTrue(body.contains("of Spend over $5 review was assigned"), body);
		} finally {
			System.clearProperty("/OpenPages/Applications/Common/Email/SMTP Port");
		}
	}
}
