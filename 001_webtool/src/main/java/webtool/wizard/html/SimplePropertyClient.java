package webtool.wizard.html;

import webtool.wizard.EnforcerClient;
import webtool.wizard.RuleCreator;
import wizard.rule.RuleComponent;

/**
 * A client that tests one simple property of its parent's node and, when the test holds, hands
 * the value on to the parent dispatcher.
 */
public abstract class SimplePropertyClient extends EnforcerClient {

    protected SimplePropertyClient(RuleComponent component, RuleCreator creator) {
        super(component, creator);
    }
}
