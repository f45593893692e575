/*
 * Shared constants naming graph parameters and test and transaction results, most of them looked
 * up as localized text. Compound titles join "Verified" or "Total" and a space in front of a
 * parameter text. GraphKeyExtractor finds both the prefix and the parameter by substring, so these
 * strings decide which snapshot value a title selects.
 */
package webtool.loadtest.sim.view;

import com.ellelia.simulator.view.ResourceBundleManager;

import webtool.app.WebtoolConstants;

public interface GraphTitles {
    /**
     * Not localized, so the same marker is found by substring whatever the language of the
     * parameter text.
     */
    public static final String PREFIX_VERIFIED = "Verified"; //$NON-NLS-1$
    public static final String PREFIX_TOTAL = "Total"; //$NON-NLS-1$
    /**
     * Checked last in GraphKeyExtractor, so a title that also contains another parameter text is
     * resolved by that earlier branch.
     */
    public static final String PARAM_TESTS_COMP_TIME = WebtoolConstants.get(
        "tests.completion.time.sec"); //$NON-NLS-1$
    public static final String PARAM_TESTS_COMPLETED = WebtoolConstants.get(
            "tests.completion.rate.1"); //$NON-NLS-1$
    public static final String PARAM_TESTS_STARTED = WebtoolConstants.get(
            "tests.start.rate.1"); //$NON-NLS-1$
    public static final String PARAM_TESTS_ERRORS = WebtoolConstants.get(
            "test.error.rate.1"); //$NON-NLS-1$
    public static final String PARAM_VIRT_USERS =
        WebtoolConstants.get("virtual.users"); //$NON-NLS-1$
    public static final String PARAM_MIN_TIME =
        WebtoolConstants.get("min.execution.time.ms"); //$NON-NLS-1$
    public static final String PARAM_MAX_TIME =
        WebtoolConstants.get("max.execution.time.ms"); //$NON-NLS-1$
    public static final String PARAM_AVG_TIME =
        WebtoolConstants.get("avg.execution.time.ms"); //$NON-NLS-1$

    // create compound report titles
    public static final String PARAM_TOTAL_TESTS_COMPLETED =
        PREFIX_TOTAL + " " + PARAM_TESTS_COMPLETED; //$NON-NLS-1$
    /**
     * For example, this title contains both PREFIX_VERIFIED and PARAM_TESTS_COMPLETED, so it
     * selects the filtered completion rate.
     */
    public static final String PARAM_VERIFIED_TESTS_COMPLETED =
        PREFIX_VERIFIED + " " + PARAM_TESTS_COMPLETED; //$NON-NLS-1$
    public static final String PARAM_TOTAL_TESTS_STARTED =
        PREFIX_TOTAL + " " + PARAM_TESTS_STARTED; //$NON-NLS-1$
    /**
     * Only errors, completion rate and the three execution times have verified variants in
     * GraphKeyExtractor.
     */
    public static final String PARAM_VERIFIED_TESTS_ERRORS =
        PREFIX_VERIFIED + " " + PARAM_TESTS_ERRORS; //$NON-NLS-1$
    /**
     * The "Total" prefix is only text; GraphKeyExtractor gives it no meaning beyond the absence of
     * "Verified".
     */
    public static final String PARAM_TOTAL_VIRT_USERS =
        PREFIX_TOTAL + " " + PARAM_VIRT_USERS; //$NON-NLS-1$
    public static final String PARAM_VERIFIED_MIN_TIME =
        PREFIX_VERIFIED + " " + PARAM_MIN_TIME; //$NON-NLS-1$
    public static final String PARAM_VERIFIED_MAX_TIME =
        PREFIX_VERIFIED + " " + PARAM_MAX_TIME; //$NON-NLS-1$
    public static final String PARAM_VERIFIED_AVG_TIME =
        PREFIX_VERIFIED + " " + PARAM_AVG_TIME; //$NON-NLS-1$

    // define test result strings
    public static final String HIT_SUCCESS =
        WebtoolConstants.get("success"); //$NON-NLS-1$
    /**
     * Hit labels come from WebtoolConstants, while the transaction labels below come from
     * ResourceBundleManager.
     */
    public static final String HIT_FAILURE =
        WebtoolConstants.get("failure"); //$NON-NLS-1$
    public static final String HIT_UNVERIFIED =
        WebtoolConstants.get("unverified"); //$NON-NLS-1$

    /**
     * Read once when the interface is initialized, like every constant here.
     */
    public static final String TRANSACTION_SUCCESS =
        ResourceBundleManager.getString("transaction.success"); //$NON-NLS-1$
    public static final String TRANSACTION_FAILURE =
        ResourceBundleManager.getString("transaction.failure"); //$NON-NLS-1$
    public static final String TRANSACTION_UNVERIFIED =
        ResourceBundleManager.getString("transaction.unverified"); //$NON-NLS-1$
}
