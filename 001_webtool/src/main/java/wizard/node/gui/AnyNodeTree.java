package wizard.node.gui;

/**
 * Any node tree.
 */
public class AnyNodeTree extends com.ellelia.gui.ActiveTree {
}
