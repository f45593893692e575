package com.ellelia.xml.datatypes;

/**
 * Thrown for a text that matches none of the date and time formats that DateTimeUtil reads.
 */
public class NoSuchDateFormatException extends Exception {
	private static final long serialVersionUID = 1L;

	public NoSuchDateFormatException(String text) {
		super(text);
	}
}
