/*
 * Sends mail through EmailUtil to a local GreenMail server and reads back what arrives. Each test
 * gets a fresh server on a dynamic port, with one account added. The SMTP port setting is pointed
 * at that server through a system property named by its registry path. After each test the port
 * and mail server properties are cleared and the server is stopped, so no setting or message
 * carries over to the next test. The tests cover a plain send, text keys resolved through a
 * signed-in context, a workflow assignment notice, authenticated sends, and the paths that throw
 * or send nothing.
 */
package com.ibm.openpages.api.application;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.openpages.api.Context;
import com.ibm.openpages.api.OpenPagesException;
import com.ibm.openpages.api.metadata.ITypeDefinition;
import com.ibm.openpages.api.resource.IGRCObject;
import com.ibm.openpages.api.service.IResourceService;
import com.ibm.openpages.api.service.IServiceFactory;
import com.ibm.openpages.api.service.IWorkflowService;
import com.ibm.openpages.api.service.ServiceFactory;
import com.ibm.openpages.api.workflow.IWFAction;
import com.ibm.openpages.api.workflow.IWFActivity;
import com.ibm.openpages.api.workflow.IWFProcessDefinition;
import com.ibm.openpages.api.workflow.IWFStringEval;
import com.ibm.openpages.api.workflow.IWFTransition;
import com.ibm.openpages.api.workflow.IWorkflowFactory;
import com.ibm.openpages.api.workflow.WFActionType;
import com.ibm.openpages.api.workflow.WFActivityType;
import com.ibm.openpages.api.workflow.WFEvalType;
import com.ibm.openpages.api.workflow.WFProcessDefinitionType;

import java.net.ServerSocket;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.mail.AuthenticationFailedException;
import javax.mail.MessagingException;
import javax.mail.internet.AddressException;
import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * E-mail through the mail settings, to an SMTP server on this machine.
 */
class EmailUtilTest {

	/**
	 * The tests override these mail settings by setting system properties whose names are these
	 * registry paths.
	 */
	static final String PORT = "/OpenPages/Applications/Common/Email/SMTP Port";
	static final String SERVER = "/OpenPages/Applications/Common/Email/Mail Server";

	/**
	 * Replaced before every test, so received() only sees mail sent by the running test.
	 */
	LocalMailServer mail;
	/**
	 * Kept as text because secureSendEmail takes the port as a string.
	 */
	String port;

	@BeforeEach
	void pointTheSettingsAtALocalServer() throws Exception {
		mail = new LocalMailServer();
		// The account that anAccountOfTheServerSignsIn signs in with; its address is the login at
		// localhost.
		mail.addUser("mailer", "secret");
		// The port is dynamic, so it can only be read once the server has started.
		port = String.valueOf(mail.port());
		System.setProperty(PORT, port);
	}

	@AfterEach
	void stopTheServer() throws Exception {
		// SERVER is cleared as well, because the last test sets it to an empty value to reach the
		// no-server path.
		System.clearProperty(PORT);
		System.clearProperty(SERVER);
		mail.close();
	}

	MimeMessage arrived() throws Exception {
		// Waits up to ten seconds for one message, then requires exactly one, so a second copy of
		// a message would also fail the test.
		List<MimeMessage> messages = mail.received(1);
		assertEquals(1, messages.size());
		return messages.get(0);
	}

	@Test
	void aMessageIsQueuedAndArrives() throws Exception {
		// The display name GRC is sent with the sender address; the final false means failures are
		// thrown rather than ignored.
		EmailUtil.defaultSendEmail("grc@localhost", "GRC", "jsmith@localhost", "Issue assigned", "<b>Issue-1</b> is yours", false);

		MimeMessage message = arrived();
		assertEquals("Issue assigned", message.getSubject());
		// The sender is read back as the display name followed by the address in angle brackets.
		assertEquals("GRC <grc@localhost>", message.getFrom()[0].toString());
		assertEquals("jsmith@localhost", message.getAllRecipients()[0].toString());
		assertTrue(message.getContentType().startsWith("text/html"));
		// Trimmed so that whitespace around the HTML body read back from the server does not
		// count.
		assertEquals("<b>Issue-1</b> is yours", message.getContent().toString().trim());
	}

	@Test
	void textKeysAreResolvedForTheSignedInUserAndTheLinkFollowsTheBody() throws Exception {
		// Service-account credentials; the text keys are resolved through the services this
		// context signs in to.
		Context context = new Context();
		context.put(Context.SERVICE_USER_NAME, "OpenPagesAdministrator");
		context.put(Context.SERVICE_USER_PASSWORD, "OpenPages.Admin1");
		String key = "com.rca.process.info.count.opcontrol";

		// The same key serves as subject and as body. With parameters 1 and 2 it gives the subject
		// asserted below, and with 3 and 4 the body, which is followed by a <br> and the link.
		EmailUtil.sendEmail("grc@localhost", "jsmith@localhost", key, new Object[] { 1, 2 }, key, new Object[] { 3, 4 }, false, context,
				new StringBuffer("http://localhost/view"), Locale.US);

		MimeMessage message = arrived();
		assertEquals("Controls: 1 created, 2 updated.", message.getSubject());
		assertEquals("Controls: 3 created, 4 updated.<br>http://localhost/view", message.getContent().toString().trim());
	}

	@Test
	void aWorkflowStageAssignedToAUserMailsThemTheStageAndTheObject() throws Exception {
		Context context = new Context();
		context.put(Context.SERVICE_USER_NAME, "OpenPagesAdministrator");
		context.put(Context.SERVICE_USER_PASSWORD, "OpenPages.Admin1");
		IServiceFactory services = ServiceFactory.getServiceFactory(context);
		ITypeDefinition issueType = services.createMetaDataService().getType("SOXIssue");
		IWorkflowService workflows = services.createWorkflowService();
		IWorkflowFactory factory = workflows.getWorkflowFactory();
		// A three-step definition on issues: Start, whose Submit transition notifies assignees,
		// then Triage, whose pre-action assigns the fixed user, then Done.
		IWFProcessDefinition definition = factory.createProcessDefinition("EUT Triage", issueType.getId());
		definition.setType(WFProcessDefinitionType.standard);
		IWFActivity start = factory.createActivity("Start", WFActivityType.start);
		IWFTransition submit = factory.createTransition("Submit", "Triage");
		// Turns on the notice for the move into Triage, which is the mail this test waits for.
		submit.setNotifyAssignees(true);
		start.addTransition(submit);
		IWFActivity triage = factory.createActivity("Triage", WFActivityType.node);
		IWFAction assign = factory.createAction(WFActionType.setAssignees);
		IWFStringEval assignee = (IWFStringEval) factory.createEvalUnit(WFEvalType.string);
		assignee.setValue("jsmith");
		assign.setAssignees(assignee);
		triage.addPreAction(assign);
		triage.addTransition(factory.createTransition("Close", "Done"));
		definition.addActivity(start);
		definition.addActivity(triage);
		definition.addActivity(factory.createActivity("Done", WFActivityType.end));
		// The definition is created first and then published by its id; startProcess uses the id
		// of the published definition that this returns.
		definition = workflows.publishProcessDefinition(workflows.createProcessDefinition(definition).getId());
		IResourceService resources = services.createResourceService();
		IGRCObject issue = resources.getResourceFactory().createGRCObject("EUT-Issue-WF", issueType);
		issue.setParentFolder(resources.getFolder(issueType.getRootFolderPath()));
		issue = resources.saveResource(issue);

		// Starting the process takes it from Start into Triage, which assigns the user and sends
		// the notice checked below.
		workflows.startProcess(definition.getId(), issue.getId());

		MimeMessage message = arrived();
		assertEquals("jsmith@localhost", message.getAllRecipients()[0].toString());
		assertEquals("Assigned to you: Triage of EUT-Issue-WF", message.getSubject());
		String body = message.getContent().toString();
		assertTrue(body.startsWith("Triage of the workflow EUT Triage on the Issue EUT-Issue-WF is assigned to you."), body);
		// The body links to the task view of the issue by its id.
		assertTrue(body.contains("/app/jspview/react/grc/task-view/" + issue.getId()), body);
	}

	@Test
	void anAccountOfTheServerSignsIn() throws Exception {
		EmailOptions account = new EmailOptions();
		account.setUsername("mailer");
		account.setPassword("secret");
		// connect only signs in: the right password passes, and a wrong one fails with the mail
		// library's authentication error.
		assertDoesNotThrow(() -> EmailUtil.connect(account));
		account.setPassword("wrong");
		assertThrows(AuthenticationFailedException.class, () -> EmailUtil.connect(account));

		// Sends with plain authentication as the account, through the test server's port given as
		// text.
		EmailUtil.secureSendEmail("mailer@localhost", "jsmith@localhost", "Signed in", "body", false, "plain", "mailer", "secret", port);
		assertEquals("Signed in", arrived().getSubject());
	}

	@Test
	void failuresAreThrownUnlessIgnoredAndWithoutSenderOrRecipientsNothingGoesOut() throws Exception {
		// A null recipient here and a null sender on the next line each send nothing and throw
		// nothing.
		EmailUtil.defaultSendEmail("grc@localhost", null, "Nobody", "body", false);
		EmailUtil.defaultSendEmail(null, "jsmith@localhost", "No sender", "body", false);
		// The unclosed angle bracket makes the recipient unparsable. With the ignore flag true
		// nothing is thrown; with false, on the next line, the AddressException comes through.
		EmailUtil.defaultSendEmail("grc@localhost", "<jsmith@localhost", "Bad address", "body", true);
		assertThrows(AddressException.class, () -> EmailUtil.defaultSendEmail("grc@localhost", "<jsmith@localhost", "Bad address", "body",
				false));
		// received(0) returns at once, and none of the four calls above has delivered a message.
		assertEquals(0, mail.received(0).size());

		// An authentication mechanism outside those accepted is refused with code -261, with the
		// mechanism name as its only parameter.
		OpenPagesException insecure = assertThrows(OpenPagesException.class, () -> EmailUtil.secureSendEmail("grc@localhost",
				"jsmith@localhost", "Subject", "body", true, "ROT13", "mailer", "secret", port));
		assertEquals(-261L, insecure.getCode().getCode());
		assertEquals(Collections.singletonList("ROT13"), insecure.getParameters());

		// Port 0 takes a free port, and closing the socket leaves nothing listening there, so
		// validateEmailSvr's connection attempt fails.
		try (ServerSocket free = new ServerSocket(0)) {
			System.setProperty(PORT, String.valueOf(free.getLocalPort()));
		}
		assertThrows(MessagingException.class, EmailUtil::validateEmailSvr);

		// An empty mail server name fails with -260 even though the ignore flag is true, so that
		// flag does not cover a missing server.
		System.setProperty(SERVER, "");
		assertEquals(-260L, assertThrows(OpenPagesException.class,
				() -> EmailUtil.defaultSendEmail("grc@localhost", "jsmith@localhost", "Subject", "body", true)).getCode().getCode());
	}
}
