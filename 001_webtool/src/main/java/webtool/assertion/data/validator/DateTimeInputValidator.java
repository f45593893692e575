/*
 * Accepts a date-time string when DateTimeUtil.getDate finds a matching format and rejects it on
 * NoSuchDateFormatException; getExample returns the pattern, ", e.g. " and a sample, as in
 * "yyyy-MM-dd'T'HH:mm:ss, e.g. 2007-11-02T02:05:00".
 */
package webtool.assertion.data.validator;

import com.ellelia.xml.datatypes.DateTimeUtil;
import com.ellelia.xml.datatypes.NoSuchDateFormatException;

public class DateTimeInputValidator extends InputValidator {
	private static final String NL_EXAMPLE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss"; //$NON-NLS-1$
	private static final String NL_EXAMPLE = "2007-11-02T02:05:00"; //$NON-NLS-1$
	private static final String NL_EG = ", e.g. ";  //$NON-NLS-1$

	public boolean processInput(String input) {
		boolean ret = true;
		try {
			DateTimeUtil.getDate(input);
		} catch (NoSuchDateFormatException e) {
			ret = false;
		}
		
		return ret;
	}

	public String getExample() { 
		return NL_EXAMPLE_FORMAT + NL_EG + NL_EXAMPLE; 
	}
}
