/*
 * Accepts any input that Float.parseFloat reads; the pattern string is never matched against
 * input, and getExample only shows it beside the sample 11.02.
 */
package webtool.assertion.data.validator;

public class NumericInputValidator extends InputValidator {
	private static final String NL_EXAMPLE_FORMAT = "(\\+|-)?[0-9]+(\\.[0-9]*)?"; //$NON-NLS-1$
	private static final String NL_EXAMPLE = "11.02"; //$NON-NLS-1$
	private static final String NL_EG = ", e.g. ";  //$NON-NLS-1$

	public boolean processInput(String input) {
		boolean ret = true;
		try {
			Float.parseFloat(input);
		} catch (NumberFormatException e) {
			ret = false;
		}
		
		return ret;
	}

	public String getExample() {
		return NL_EXAMPLE_FORMAT + NL_EG + NL_EXAMPLE;
	}
}
