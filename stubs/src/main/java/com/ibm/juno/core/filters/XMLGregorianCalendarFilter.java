// Stand-in for the outside serializer library's XMLGregorianCalendar filter: writes and reads the calendar as its ISO-8601 text.
package com.ibm.juno.core.filters;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

public class XMLGregorianCalendarFilter {

    /** The lexical form, e.g. "2024-05-01T10:15:30.000Z". */
    public String filter(XMLGregorianCalendar calendar) {
        return calendar.toXMLFormat();
    }

    public XMLGregorianCalendar unfilter(String text) throws DatatypeConfigurationException {
        return DatatypeFactory.newInstance().newXMLGregorianCalendar(text);
    }
}
