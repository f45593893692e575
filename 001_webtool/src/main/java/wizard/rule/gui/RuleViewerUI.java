package wizard.rule.gui;

/**
 * Rule viewer UI.
 */
public interface RuleViewerUI {
}
