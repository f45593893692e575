package wizard.rule.gui;

/**
 * Dictionary popup listener.
 */
public class DictionaryPopupListener implements java.awt.event.ActionListener {
}
