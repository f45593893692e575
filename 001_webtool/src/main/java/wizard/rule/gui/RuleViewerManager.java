package wizard.rule.gui;

/**
 * Manages the open rule viewers: names for unsaved rules and the status shown for each rule.
 */
public interface RuleViewerManager {

    /** A name for an unsaved rule, not used by another open viewer. */
    String getUnnamedFileName(RuleViewer viewer);

    void releaseUnnamedFileName(RuleViewer viewer);

    /** Shows whether the viewer's rule has problems. */
    void updateRuleStatus(FragmentViewer viewer);

    void refreshViewers();
}
