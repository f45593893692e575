package wizard.rule.gui;

/**
 * Rule viewer manager.
 */
public interface RuleViewerManager {
}
