package com.ellelia.xml.datatypes;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeConstants;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Reads dates and times as XML Schema writes them (dateTime, date, time, gYearMonth, gYear,
 * with or without a time zone), and a few other common forms.
 */
public final class DateTimeUtil {
	/**
	 * Other forms, tried in this order after the XML Schema forms.
	 */
	private static final String[] PATTERNS = {
		"yyyy-MM-dd HH:mm:ss.SSS",
		"yyyy-MM-dd HH:mm:ss",
		"yyyy-MM-dd HH:mm",
		"EEE, dd MMM yyyy HH:mm:ss zzz",
		"MM/dd/yyyy HH:mm:ss",
		"MM/dd/yyyy",
	};

	private static DatatypeFactory factory;

	private DateTimeUtil() {
	}

	/**
	 * @return the point in time that the text gives; fields that the text leaves out are taken
	 *         from 1970-01-01T00:00:00 in the local time zone
	 */
	public static Date getDate(String text) throws NoSuchDateFormatException {
		if (text == null) {
			throw new NoSuchDateFormatException(null);
		}
		String s = text.trim();
		Date d = parseSchemaForm(s);
		if (d != null) {
			return d;
		}
		for (String pattern : PATTERNS) {
			SimpleDateFormat format = new SimpleDateFormat(pattern);
			format.setLenient(false);
			ParsePosition pos = new ParsePosition(0);
			d = format.parse(s, pos);
			if (d != null && pos.getIndex() == s.length()) {
				return d;
			}
		}
		throw new NoSuchDateFormatException(text);
	}

	private static Date parseSchemaForm(String s) {
		XMLGregorianCalendar cal;
		try {
			cal = getFactory().newXMLGregorianCalendar(s);
		} catch (IllegalArgumentException e) {
			return null;
		} catch (DatatypeConfigurationException e) {
			return null;
		}
		if (cal.getYear() == DatatypeConstants.FIELD_UNDEFINED && cal.getHour() == DatatypeConstants.FIELD_UNDEFINED) {
			// a day or month alone (gDay, gMonth, gMonthDay) is no point in time
			return null;
		}
		if (cal.getYear() == DatatypeConstants.FIELD_UNDEFINED) {
			cal.setYear(1970);
		}
		if (cal.getMonth() == DatatypeConstants.FIELD_UNDEFINED) {
			cal.setMonth(1);
		}
		if (cal.getDay() == DatatypeConstants.FIELD_UNDEFINED) {
			cal.setDay(1);
		}
		if (cal.getHour() == DatatypeConstants.FIELD_UNDEFINED) {
			cal.setTime(0, 0, 0);
		}
		return cal.toGregorianCalendar().getTime();
	}

	private static synchronized DatatypeFactory getFactory() throws DatatypeConfigurationException {
		if (factory == null) {
			factory = DatatypeFactory.newInstance();
		}
		return factory;
	}
}
