/*
 * Makes JAXB use the prefix "op" for every namespace, ignoring both the suggested prefix and
 * requirePrefix.
 */
package com.ibm.openpages.api.rest.resource.utils;

import com.sun.xml.internal.bind.marshaller.NamespacePrefixMapper;

public class DefaultNamespacePrefixMapper extends NamespacePrefixMapper {

    public static final String DEFAULT_PREFIX = "op";

    @Override
    public String getPreferredPrefix(String namespaceUri, String suggestion, boolean requirePrefix) {

        return DEFAULT_PREFIX;
    }

}
