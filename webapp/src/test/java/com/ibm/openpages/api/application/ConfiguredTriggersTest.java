/*
 * Checks the seeded triggers end to end. Before each test a local mail server starts, and a system
 * property points the SMTP port setting at it before sign-in. The test then saves objects of
 * several types with a recipient and a priority in their notice fields. The assertions require
 * exactly one mail for each object that gets a recipient, however often it is saved, and none for
 * an object without one. After each test the property is cleared and the server closed, so later
 * tests send no mail here.
 */
package com.ibm.openpages.api.application;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ibm.openpages.api.metadata.ITypeDefinition;
import com.ibm.openpages.api.resource.IEnumField;
import com.ibm.openpages.api.resource.IGRCObject;
import com.ibm.openpages.api.resource.IStringField;
import com.ibm.openpages.api.service.IResourceService;
import com.ibm.openpages.api.service.IServiceFactory;
import com.ibm.openpages.api.service.local.LocalServicesTest;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The triggers of the platform's seed as the web program runs them: each custom rule lets the saves of its objects
 * through to the e-mail handler, which mails the recipient the object names, through the SMTP server of the mail settings.
 */
class ConfiguredTriggersTest {

	static final String PORT = "/OpenPages/Applications/Common/Email/SMTP Port";

	LocalMailServer mail;
	IServiceFactory services;
	IResourceService resources;

	@BeforeEach
	void signInWithTheMailSettingsAtALocalServer() throws Exception {
		mail = new LocalMailServer();
		// The port is set before any object is saved, so the trigger's mails go to this test's own
		// server.
		System.setProperty(PORT, String.valueOf(mail.port()));
		services = LocalServicesTest.signIn("OpenPagesAdministrator", "OpenPages.Admin1");
		resources = services.createResourceService();
	}

	@AfterEach
	void stopTheServer() throws Exception {
		System.clearProperty(PORT);
		mail.close();
	}

	IGRCObject save(String type, String name, String recipient, String priority) {
		ITypeDefinition definition = services.createMetaDataService().getType(type);
		IGRCObject object = resources.getResourceFactory().createGRCObject(name, definition);
		object.setParentFolder(resources.getFolder(definition.getRootFolderPath()));
		// Creates the object in its type's root folder with the notice fields set, and saves it.
		// The saved object is returned so that change() can reload it by its id.
		return resources.saveResource(notice(object, recipient, priority));
	}

	IGRCObject change(IGRCObject saved, String recipient, String priority) {
		// Reloads the object by its id, so the new notice values are applied to the stored state
		// rather than to the copy from the earlier save.
		return resources.saveResource(notice(resources.getGRCObject(saved.getId()), recipient, priority));
	}

	static IGRCObject notice(IGRCObject object, String recipient, String priority) {
		((IStringField) object.getField("OPSS-Notice:Recipient")).setValue(recipient);
		IEnumField field = (IEnumField) object.getField("OPSS-Notice:Priority");
		// A null priority clears the field. Any other priority is looked up by name among the
		// field's enum values, e.g. "High".
		field.setEnumValue(priority == null ? null : field.getFieldDefinition().getEnumValue(priority));
		return object;
	}

	@Test
	void eachRuleLetsItsObjectsSavesThroughToTheRecipientsMail() throws Exception {
		save("SOXTest", "CTT Test", "jsmith", null);
		// This object has no recipient, so it must produce no mail. The count of six below is what
		// checks that.
		save("SOXTest", "CTT Unowned Test", null, null);
		save("SOXTestResult", "CTT Result", "jsmith", null);
		save("SOXAccount", "CTT Account", "jsmith", null);
		save("SOXControlObjective", "CTT Objective", "jsmith", null);
		IGRCObject subaccount = save("SOXSubaccount", "CTT Subaccount", null, null);
		// The subaccount is saved first without a recipient, then gets one, then gets a new
		// priority. Only one subaccount mail is expected in all.
		change(subaccount, "jsmith", null);
		change(subaccount, "jsmith", "High");
		IGRCObject subprocess = save("SOXSubprocess", "CTT Subprocess", "jsmith", "Low");
		change(subprocess, "jsmith", "High");

		List<MimeMessage> messages = mail.received(6);
		assertEquals(Set.of("CTT Test is yours", "CTT Result is yours", "CTT Account is yours", "CTT Objective is yours",
				"CTT Subaccount is yours", "CTT Subprocess is yours"), subjects(messages));
		// Collecting the subjects into a set would hide a duplicate mail, so the number of
		// messages is checked separately.
		assertEquals(6, messages.size());
		// Every object names the same recipient, so the first message stands for all of them.
		assertEquals("jsmith@localhost", messages.get(0).getAllRecipients()[0].toString());
	}

	static Set<String> subjects(List<MimeMessage> messages) {
		// getSubject throws the checked MessagingException, which a lambda passed to map cannot
		// throw, so it is wrapped in an unchecked exception.
		return messages.stream().map(m -> {
			try {
				return m.getSubject();
			} catch (MessagingException e) {
				throw new IllegalStateException(e);
			}
		}).collect(Collectors.toCollection(TreeSet::new));
	}
}
