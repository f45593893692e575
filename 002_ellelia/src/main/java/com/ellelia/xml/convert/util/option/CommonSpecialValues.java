/*
 * Holds the line break and blank special values as shared constants; each pairs a localized name
 * from OptionConstants, read once when the class loads, with the real characters.
 */
package com.ellelia.xml.convert.util.option;


/**
 * The special values that the conversion options offer: line breaks and blanks.
 */
public final class CommonSpecialValues {
	/**
	 * When the line.separator property is unset, this falls back to a single LF, so its value then
	 * equals LF's.
	 */
	public static final SpecialValue PLATFORM_NEWLINE = new SpecialValue(
			OptionConstants.get("special.value.platform.newline"), System.getProperty("line.separator", "\n"));
	public static final SpecialValue LF = new SpecialValue(OptionConstants.get("special.value.lf"), "\n");
	public static final SpecialValue CRLF = new SpecialValue(OptionConstants.get("special.value.crlf"), "\r\n");
	public static final SpecialValue CR = new SpecialValue(OptionConstants.get("special.value.cr"), "\r");
	public static final SpecialValue SPACE = new SpecialValue(OptionConstants.get("special.value.space"), " ");
	public static final SpecialValue TAB = new SpecialValue(OptionConstants.get("special.value.tab"), "\t");

	private CommonSpecialValues() {
	}
}
