// Stand-in for the platform's XMLGregorianCalendarFilter (skeleton: members to be written from the callers).
package com.ibm.juno.core.filters;

public class XMLGregorianCalendarFilter {
}
