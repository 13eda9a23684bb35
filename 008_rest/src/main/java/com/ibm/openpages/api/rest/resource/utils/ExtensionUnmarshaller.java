/*
 * Reverses the marshaller: reads the single extension element of an Atom entry and unmarshals it
 * as the given type.
 */
package com.ibm.openpages.api.rest.resource.utils;

import com.ibm.openpages.api.Check;
import com.ibm.openpages.api.marshalling.JaxbContext;

import java.util.List;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.Unmarshaller;

import org.apache.wink.common.model.atom.AtomEntry;
import org.w3c.dom.Element;

public class ExtensionUnmarshaller {

    public <T> T unmarshall(AtomEntry atomEntry, Class<T> declaredType) throws Exception {

        Check.checkNotNull(atomEntry, "atomEntry cannot be null.");
        List<Element> elements = atomEntry.getAny();
        Check.checkNotNull(elements, "elements cannot be null.");
        // An entry with no extension element, or with more than one, is rejected here before any
        // unmarshalling.
        Check.checkArgument(elements.size() == 1, "atom entries should have only one element.");
        Element element = elements.get(0);

        Unmarshaller unmarshaller = JaxbContext.getInstance().createUnmarshaller();
        // The declared-type form binds the element to declaredType, whatever the element's name.
        JAXBElement<T> jaxbElement = unmarshaller.unmarshal(element, declaredType);

        return jaxbElement.getValue();
    }
}
