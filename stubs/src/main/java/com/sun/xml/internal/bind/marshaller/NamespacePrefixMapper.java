// Stand-in for the platform's NamespacePrefixMapper (skeleton: members to be written from the callers).
package com.sun.xml.internal.bind.marshaller;

public class NamespacePrefixMapper {
}
