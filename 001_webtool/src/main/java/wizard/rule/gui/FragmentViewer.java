package wizard.rule.gui;

/**
 * Fragment viewer.
 */
public interface FragmentViewer {
}
