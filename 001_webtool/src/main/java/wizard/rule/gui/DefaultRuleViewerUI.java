package wizard.rule.gui;

import java.awt.Font;

/**
 * The default look of a rule viewer, from a set of properties.
 */
public class DefaultRuleViewerUI implements RuleViewerUI {

    private final RuleUIProperties properties;
    private FragmentViewer viewer;

    public DefaultRuleViewerUI(RuleUIProperties properties) {
        this.properties = properties != null ? properties : new RuleUIProperties(null);
    }

    /** A look with default properties for this viewer. */
    public DefaultRuleViewerUI(FragmentViewer viewer) {
        this((RuleUIProperties)null);
        this.viewer = viewer;
    }

    public RuleUIProperties getUIProperties() {
        return properties;
    }

    public void setViewer(FragmentViewer viewer) {
        this.viewer = viewer;
    }

    public FragmentViewer getViewer() {
        return viewer;
    }

    /** The font components are shown in. */
    public Font getFont() {
        return new Font(Font.DIALOG, Font.PLAIN, properties.getFontSize());
    }
}
