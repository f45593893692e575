package webtool.wizard;

import com.ellelia.api.UserMethodException;
import com.ellelia.scripting.SingleObjectUserCodeArguments;
import com.ellelia.scripting.UserMethod;

import wizard.rule.CodeComponent;

/**
 * Runs the user method of a code component on the node and holds when it returns a true value.
 * A failing method is reported as a fatal error of the rule and does not hold.
 */
public class CodeClient extends EnforcerClient {

    private final CodeComponent code;

    public CodeClient(CodeComponent code, RuleCreator creator) {
        super(code, creator);
        this.code = code;
    }

    public boolean acceptIgnoringTriggers(Object node) throws InterruptedException {
        UserMethod method = code.getUserMethod();
        if (method == null) {
            return true;
        }
        Object value = node;
        while (value instanceof NodeProvider) {
            value = ((NodeProvider)value).getNode();
        }
        try {
            return method.isTrue(method.invoke(new SingleObjectUserCodeArguments(value), context));
        } catch (UserMethodException e) {
            if (context != null) {
                context.reportFatalError(e);
            }
            return false;
        }
    }
}
