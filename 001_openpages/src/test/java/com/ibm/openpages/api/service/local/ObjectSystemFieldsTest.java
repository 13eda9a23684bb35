/*
 * Creates an issue with Title and Comment set through its field objects, saves it, reads it back
 * by id, and compares the field values and the getTitle accessor. It then changes Title,
 * Description and Comment through fields on the read copy, saves again and rereads. Each value is
 * checked either as a field or through its accessor. The text helper reads a named field as a
 * string field.
 */
package com.ibm.openpages.api.service.local;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ibm.openpages.api.resource.IGRCObject;
import com.ibm.openpages.api.resource.IStringField;
import com.ibm.openpages.api.service.IResourceService;
import com.ibm.openpages.api.service.IServiceFactory;

import org.junit.jupiter.api.Test;

/**
 * The system fields a caller may set as fields of an object (Title, Description, Comment) are kept when the object is
 * created and when it is saved again.
 */
class ObjectSystemFieldsTest {

	/**
	 * The cast is unchecked, so a field that is not a string field throws ClassCastException and
	 * fails the test.
	 */
	private static String text(IGRCObject object, String field) {
		return ((IStringField) object.getField(field)).getValue();
	}

	@Test
	void titleDescriptionAndCommentSetAsFieldsAreReadBack() {
		IServiceFactory services = LocalServicesTest.signIn("OpenPagesAdministrator", "OpenPages.Admin1");
		IResourceService resources = services.createResourceService();

		// No parent folder is set before saving, so the save itself has to place the new issue.
		IGRCObject issue = resources.getResourceFactory().createGRCObject("OSF-Issue",
				services.createMetaDataService().getType("SOXIssue"));
		((IStringField) issue.getField("Title")).setValue("Late filing");
		((IStringField) issue.getField("Comment")).setValue("raised in the audit");
		issue = resources.saveResource(issue);

		// Reads a fresh copy by id instead of using the object saveResource returned, so the
		// values come from storage.
		IGRCObject read = resources.getGRCObject(issue.getId());
		assertEquals("Late filing", text(read, "Title"));
		// A Title set as a field must also be what getTitle reports.
		assertEquals("Late filing", read.getTitle());
		assertEquals("raised in the audit", text(read, "Comment"));

		((IStringField) read.getField("Title")).setValue("Very late filing");
		((IStringField) read.getField("Description")).setValue("filed after the deadline");
		((IStringField) read.getField("Comment")).setValue("reviewed");
		// The return value is ignored; the next read by id shows whether the changes were stored.
		resources.saveResource(read);

		read = resources.getGRCObject(issue.getId());
		assertEquals("Very late filing", text(read, "Title"));
		// Description was set as a field but is checked through the accessor.
		assertEquals("filed after the deadline", read.getDescription());
		assertEquals("reviewed", text(read, "Comment"));
	}
}
