package wizard.rule.gui;

/**
 * Rule UI properties.
 */
public class RuleUIProperties {
}
