// Stand-in for the JDK-internal JAXB prefix mapper base class: the type 008's DefaultNamespacePrefixMapper extends.
package com.sun.xml.internal.bind.marshaller;

/**
 * The JAXB runtime on the class path (org.glassfish.jaxb) knows neither this class nor the marshaller
 * property "com.sun.xml.internal.bind.namespacePrefixMapper": setting that property throws a
 * PropertyException, and the marshaller keeps its own prefixes.
 */
public abstract class NamespacePrefixMapper {

    /** The prefix to use for a namespace URI. */
    public abstract String getPreferredPrefix(String namespaceUri, String suggestion, boolean requirePrefix);
}
