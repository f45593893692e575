package wizard.rule.gui;

/**
 * Rule component UI.
 */
public class RuleComponentUI {
}
