/*
 * Wizard choice that creates an empty responder set. It is marked finish-only and supplies the
 * shared "empty" name, its own description text and an icon name.
 */
package webtool.test.wizard;

import webtool.test.TestConstants;

/**
 * Implementation of the 'Empty Responder Set' state in the test suite wizard.
 */
public class EmptyResponderSetState extends AbstractEmptyState {
    private static final String STR_NAME_EMPTY_SUITE = TestConstants.get("empty");
    private static final String STR_DESCRIPTION_EMPTY_SET = TestConstants.get("create.new.empty.responderset");
    private static final String ICON_NAME = "dirOpen";

    public EmptyResponderSetState(TestSuiteWizardModel model) {
        setModel(model);
		setIconName(ICON_NAME);
		setFinishOnly(true);
    }

    public String getName() {
        return STR_NAME_EMPTY_SUITE;
    }

    public String getDescription() {
        return STR_DESCRIPTION_EMPTY_SET;
    }
}
