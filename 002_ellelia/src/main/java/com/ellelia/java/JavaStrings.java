/*
 * Holds fixed fragments of Java source text, such as modifiers, type names, punctuation and the
 * opening and closing of a String-array return statement, for building generated code.
 */
package com.ellelia.java;

public interface JavaStrings {
	public static final String PUBLIC = "public";
	public static final String PROTECTED = "protected";
	public static final String FINAL = "final";
	public static final String STRING = "String";
	public static final String STRING_ARR = "String[]";
	public static final String NEW = "new ";
	public static final String RETURN_STRING_ARR = "return new String[] {";
	public static final String END_BLOCK = "};";
	public static final String COMMA = ",";
	public static final String QUOTE = "\"";
	public static final String DOT = ".";
}
