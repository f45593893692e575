package webtool.wizard;

import java.util.Enumeration;

/**
 * Supplies rule enforcers, and the default enforcer setup of the application.
 */
public interface RuleEnforcerProvider {

    Enumeration<RuleEnforcer> getRuleEnforcers();
}
