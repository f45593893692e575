/*
 * A button that drops down a menu with one checkbox, which turns component mapping on or off for
 * the creator currently chosen in the auto-creation context.
 */
package wizard.autocreate;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JPopupMenu;

import webtool.app.WebtoolConstants;

/**
 * Opens the options of auto creation: whether the viewer shows which component came from where.
 */
public class OptionsButton extends JButton {

    private final AutoCreationContext context;

    public OptionsButton(TemplatePanel panel, AutoCreationContext context) {
        super(WebtoolConstants.get("options"));
        this.context = context;
        addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showOptions();
            }
        });
    }

    private void showOptions() {
        // The creator is read each time the menu opens, so it follows later setCurrentCreator
        // calls. With no creator, clicking does nothing.
        final AutoCreator creator = context.getCurrentCreator();
        if (creator == null) {
            return;
        }
        JPopupMenu menu = new JPopupMenu();
        // The checkbox starts from the creator's own flag, and each creator keeps a separate
        // setting.
        final JCheckBoxMenuItem mapping = new JCheckBoxMenuItem(WebtoolConstants.get("show.component.mapping"),
                creator.isComponentMappingEnabled());
        mapping.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                creator.setComponentMappingEnabled(mapping.isSelected());
            }
        });
        menu.add(mapping);
        // Opens at the button's left edge, just below it.
        menu.show(this, 0, getHeight());
    }
}
