/*
 * Wizard context holding a TestSuite in the inherited test field; getTestSuite casts it back.
 */
package webtool.test.wizard.output;

import webtool.test.TestSuite;

public class TestSuiteValidationWizardContext extends AbstractValidationWizardContext {

    public TestSuiteValidationWizardContext(TestSuite testSuite) {
        test = testSuite;
    }

    public TestSuite getTestSuite() {
        return (TestSuite) test;
    }
}
