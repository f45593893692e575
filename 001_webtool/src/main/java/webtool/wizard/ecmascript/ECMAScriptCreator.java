package webtool.wizard.ecmascript;

import webtool.wizard.EnforcerClient;
import webtool.wizard.GenericClientCreator;
import wizard.rule.NodeComponent;

/**
 * Compiles ECMAScript rules: node components walk the statement trees with an ECMAChooser.
 */
public class ECMAScriptCreator extends GenericClientCreator {

    public ECMAScriptCreator(ECMAScriptEnforcer enforcer) {
        super(enforcer);
    }

    protected EnforcerClient createNodeClient(NodeComponent nc) {
        return new ECMAVisitorNodeClient(nc, this);
    }
}
