package wizard.rule.gui;

/**
 * Default rule viewer UI.
 */
public class DefaultRuleViewerUI {
}
