package webtool.errview;

import webtool.tool.ErrorOutputBatchContext;
import webtool.wizard.WizardError;

/**
 * Turns the errors reported during a security test into security errors: a violation of a
 * static analysis rule becomes a StaticSecurityError naming the rule. Other errors are kept.
 */
public class SecurityErrorFactory
{
    /**
     * @return the security error standing for the error, or the error itself
     */
    public ErrorContext filterError(ErrorContext error, ErrorOutputBatchContext bc)
    {
        if (error instanceof WizardError && !(error instanceof StaticSecurityError)) {
            WizardError we = (WizardError)error;
            StaticSecurityError sse =
                new StaticSecurityError(error, we.getRuleTitle(), we.getSeverity(), bc.getTestType());
            sse.setTrafficData(error.getTrafficData());
            return sse;
        }
        return error;
    }
}
