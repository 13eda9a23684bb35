/*
 * Round-trips generated JAXB types through the shared JaxbContext and checks both the written XML
 * text and what is read back. A GRC object with a link and a date, float, integer, id and
 * reference field is marshalled, then unmarshalled by declared type. Each field must come back as
 * its own subclass, in list order, with an equal value. A field with no value must be written as
 * nil and read back as null.
 */
package com.ibm.openpages.api.marshalling;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.openpages.api.hateoas.Link;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.List;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.Unmarshaller;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.transform.stream.StreamSource;

import org.junit.jupiter.api.Test;

class JaxbContextTest {

	@Test
	void grcObjectWithEveryValueFieldTypeSurvivesMarshalling() throws Exception {
		ObjectFactory factory = new ObjectFactory();
		GrcObjectType risk = factory.createGrcObjectType();
		risk.setName("Data loss");
		risk.setTypeDefinitionId("SOXRisk");
		// The contains check below expects href, rel and type as adjacent attributes in that
		// order, so a change in how Link maps its attributes breaks that string match.
		risk.addLink(new Link("/grc/api/contents/42").withRel("self").withType("application/json"));
		FieldsType fields = factory.createFieldsType();
		risk.setFields(fields);

		DateFieldType due = factory.createDateFieldType();
		due.setName("Due Date");
		due.setDataType("DATE_TYPE");
		// The date carries milliseconds and a UTC zone, and the read-back calendar is compared
		// with equals, so the written text must keep both.
		due.setValue(DatatypeFactory.newInstance().newXMLGregorianCalendar("2024-05-01T10:15:30.000Z"));
		FloatFieldType score = factory.createFloatFieldType();
		score.setValue(2.5);
		IntegerFieldType count = factory.createIntegerFieldType();
		count.setValue(7);
		IdFieldType id = factory.createIdFieldType();
		id.setValue("42");
		ReferenceFieldType owner = factory.createReferenceFieldType();
		owner.setValue("1001");
		// The read-back assertions index this list 0 to 4 in this same order, so the unmarshaller
		// must keep document order and restore each subclass, not just FieldType.
		fields.getField().addAll(List.of(due, score, count, id, owner));

		StringWriter xml = new StringWriter();
		JaxbContext.getInstance().createMarshaller().marshal(factory.createGrcObject(risk), xml);
		assertTrue(xml.toString().contains("href=\"/grc/api/contents/42\" rel=\"self\" type=\"application/json\""), xml.toString());

		Unmarshaller unmarshaller = JaxbContext.getInstance().createUnmarshaller();
		// Unmarshalling against a declared class returns a JAXBElement whose value is the object,
		// whatever the root element's name.
		JAXBElement<GrcObjectType> read = unmarshaller.unmarshal(new StreamSource(new StringReader(xml.toString())), GrcObjectType.class);
		List<FieldType> readFields = read.getValue().getFields().getField();
		assertEquals("Data loss", read.getValue().getName());
		assertEquals(1, read.getValue().getLinks().size());
		assertEquals(5, readFields.size());
		assertEquals("Due Date", readFields.get(0).getName());
		// assertInstanceOf returns the cast value, so each of these lines checks both the subclass
		// and its value.
		assertEquals(due.getValue(), assertInstanceOf(DateFieldType.class, readFields.get(0)).getValue());
		assertEquals(2.5, assertInstanceOf(FloatFieldType.class, readFields.get(1)).getValue());
		assertEquals(7, assertInstanceOf(IntegerFieldType.class, readFields.get(2)).getValue());
		assertEquals("42", assertInstanceOf(IdFieldType.class, readFields.get(3)).getValue());
		assertEquals("1001", assertInstanceOf(ReferenceFieldType.class, readFields.get(4)).getValue());
	}

	@Test
	void unsetFieldValueIsWrittenNilAndReadBackUnset() throws Exception {
		ObjectFactory factory = new ObjectFactory();
		DateFieldType due = factory.createDateFieldType();
		due.setName("Due Date");

		StringWriter xml = new StringWriter();
		// No value was set, so the value element is written marked nil rather than left out; the
		// check omits the namespace prefix the marshaller picks.
		JaxbContext.getInstance().createMarshaller().marshal(factory.createField(due), xml);
		assertTrue(xml.toString().contains("nil=\"true\""), xml.toString());

		JAXBElement<FieldType> read = JaxbContext.getInstance().createUnmarshaller()
				.unmarshal(new StreamSource(new StringReader(xml.toString())), FieldType.class);
		// The nil element reads back as a null value, not as a default calendar.
		assertNull(assertInstanceOf(DateFieldType.class, read.getValue()).getValue());
	}
}
