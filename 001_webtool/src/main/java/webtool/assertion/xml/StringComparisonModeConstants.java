/*
 * Fixes the numeric codes of the eight string comparison modes and the display label of each.
 * StringComparisonAssertion switches on these codes and writes them with writeInt, so the numbers
 * are part of its saved format. The labels are the values getConditionMsg returns for each mode.
 */
package webtool.assertion.xml;

import webtool.assertion.AssertionConstants;

public interface StringComparisonModeConstants {
	public static final int EQUAL = 0;
	public static final int NOT_EQUAL = 1;
	public static final int CONTAIN = 2;
	public static final int NOT_CONTAIN = 3;
	public static final int START_WITH = 4;
	public static final int END_WITH = 5;
	public static final int NOT_START_WITH = 6;
	public static final int NOT_END_WITH = 7;
	
	/**
	 * Each label is looked up once from AssertionConstants when the interface is initialized.
	 */
	public static final String STR_EQUAL = AssertionConstants.get("equal"); //$NON-NLS-1$
	public static final String STR_NOT_EQUAL = AssertionConstants.get("not.equal"); //$NON-NLS-1$
	public static final String STR_CONTAIN = AssertionConstants.get("contain"); //$NON-NLS-1$
	public static final String STR_NOT_CONTAIN = AssertionConstants.get("not.contain"); //$NON-NLS-1$
	public static final String STR_START_WITH = AssertionConstants.get("start.with"); //$NON-NLS-1$
	public static final String STR_END_WITH = AssertionConstants.get("end.with"); //$NON-NLS-1$
	public static final String STR_NOT_START_WITH = AssertionConstants.get("not.start.with"); //$NON-NLS-1$
	public static final String STR_NOT_END_WITH = AssertionConstants.get("not.end.with"); //$NON-NLS-1$
}
