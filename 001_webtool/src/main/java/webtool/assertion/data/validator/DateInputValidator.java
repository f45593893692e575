/*
 * Accepts a date string when DateUtil.parse reads it without a ParseException; empty input never
 * reaches here through validateInput, and getExample shows the yyyy-MM-dd pattern with a sample.
 */
package webtool.assertion.data.validator;

import com.ellelia.util.DateUtil;

import java.text.ParseException;

public class DateInputValidator extends InputValidator {
	private static final String NL_EXAMPLE_FORMAT = "yyyy-MM-dd"; //$NON-NLS-1$
	private static final String NL_EXAMPLE = "2007-11-02"; //$NON-NLS-1$
	private static final String NL_EG = ", e.g. ";  //$NON-NLS-1$

	public boolean processInput(String input) {
		boolean ret = true;
		try {
			DateUtil.parse(input);
		} catch (ParseException e) {
			ret = false;
		}
		
		return ret;
	}

	public String getExample() {
		return NL_EXAMPLE_FORMAT + NL_EG + NL_EXAMPLE;
	}
}
