/*
 * Marshals a JAXB element into a new, empty DOM document and returns that document's root element,
 * ready to be added to an Atom entry's extension list. Each call creates its own document and
 * marshaller, so calls share no state.
 */
package com.ibm.openpages.api.rest.resource.utils;

import com.ibm.openpages.api.Check;
import com.ibm.openpages.api.marshalling.JaxbContext;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.Marshaller;
import javax.xml.bind.PropertyException;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ExtensionMarshaller {

    public <T> Element marshall(JAXBElement<T> jaxbElement) throws Exception {

        Check.checkNotNull(jaxbElement, "jaxbElement cannot be null.");

        Document document = createNewDocument();
        Marshaller marshaller = JaxbContext.getInstance().createMarshaller();
        try {
            // This property key belongs to the JDK-internal JAXB implementation; other
            // implementations throw PropertyException, which is ignored below.
            marshaller.setProperty("com.sun.xml.internal.bind.namespacePrefixMapper", new DefaultNamespacePrefixMapper());
        } catch (PropertyException e) {
            // Intentionally blank. Unable to setProperty for standard marshaller
        }

        marshaller.marshal(jaxbElement, document);
        Element element = document.getDocumentElement();
        // The root prefix is forced to "op" afterwards, so the root shows it even when the mapper
        // property was rejected.
        element.setPrefix(DefaultNamespacePrefixMapper.DEFAULT_PREFIX);

        return element;
    }

    private Document createNewDocument() throws Exception {

        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder = factory.newDocumentBuilder();
        Document document = builder.newDocument();

        return document;
    }
}
