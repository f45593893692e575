package webtool.wizard;

import java.util.Collection;

import com.ellelia.util.AppLogger;

import wizard.rule.OutputComponent;
import wizard.rule.SetReferenceException;
import wizard.rule.SetReferenceReader;

/**
 * Writes the body of an output component when its parent fires: to the error list, or through
 * the output the component's target names. "${label}" in the body becomes the size of that set.
 */
public class OutputClient extends EnforcerClient {

    protected OutputComponent output;

    public OutputClient(OutputComponent component, RuleCreator creator) {
        super(component, creator);
        this.output = component;
    }

    /** The body with each set reference replaced by the size of the set. */
    protected String expand(String body) {
        if (context == null) {
            return body;
        }
        try {
            for (String label : SetReferenceReader.getTextReferences(body)) {
                Collection c = context.getSetClients() != null ? context.getCollection(label) : null;
                body = body.replace("${" + label + "}", c == null ? "0" : Integer.toString(c.size()));
            }
        } catch (SetReferenceException e) {
            AppLogger.logException(e);
        }
        return body;
    }

    public boolean acceptIgnoringTriggers(Object node) throws InterruptedException {
        String text = expand(output.getBody());
        GenericEnforcer ge = creator.getEnforcer();
        WizardOutput target = ge != null ? ge.getWizardOutput(output) : null;
        if (target != null) {
            target.useOutput(node, ge.getLine(node), 0, text);
        } else if (context != null) {
            context.report(text, node);
        } else if (ge != null) {
            ge.report(ge.getLine(node), text);
        }
        return true;
    }
}
