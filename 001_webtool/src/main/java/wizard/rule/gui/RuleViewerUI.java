package wizard.rule.gui;

import java.io.IOException;

import com.ellelia.util.SerializationInput;

/**
 * The look of a rule viewer.
 */
public interface RuleViewerUI {

    RuleUIProperties getUIProperties();

    /** Reads a viewer look saved by older versions: its properties. */
    static RuleViewerUI readFrom(SerializationInput in) throws IOException {
        return new DefaultRuleViewerUI(RuleUIProperties.readFrom(in));
    }
}
