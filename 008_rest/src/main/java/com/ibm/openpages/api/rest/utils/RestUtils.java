package com.ibm.openpages.api.rest.utils;

import java.util.Date;
import java.util.GregorianCalendar;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Static helper methods for the REST resources.
 */
public class RestUtils {

	/**
	 * Private constructor to prevent instantiation
	 */
	private RestUtils() {}

	/**
	 * Determines whether a string holds more than white space.
	 * 
	 * @param value the string
	 * @return true if the string is not null and not blank
	 */
	public static boolean isGood(String value) {
		return value != null && value.trim().length() > 0;
	}

	/**
	 * Converts a date to the calendar the JSON beans carry; it is written in the ISO 8601 form,
	 * e.g. "2024-05-01T10:15:30.000Z".
	 * 
	 * @param date the date, or null
	 * @return the calendar, or null for a null date
	 */
	public static XMLGregorianCalendar getJsonDate(Date date) {
		if (date == null) {
			return null;
		}
		GregorianCalendar calendar = new GregorianCalendar();
		calendar.setTime(date);
		return getDatatypeFactory().newXMLGregorianCalendar(calendar);
	}

	/**
	 * Parses a date in the form getJsonDate writes.
	 * 
	 * @param value the date text
	 * @return the date
	 * @throws IllegalArgumentException if the text is not such a date
	 */
	public static Date parseJsonDate(String value) {
		return getDatatypeFactory().newXMLGregorianCalendar(value.trim()).toGregorianCalendar().getTime();
	}

	private static DatatypeFactory getDatatypeFactory() {
		try {
			return DatatypeFactory.newInstance();
		} catch (DatatypeConfigurationException e) {
			throw new RuntimeException(e);
		}
	}
}
