package webtool.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import webtool.app.WebtoolConstants;

/**
 * The File > New menu: one item for each kind of file that can be created; choosing one opens
 * the new file wizard for it. The items are made each time the menu opens.
 */
public class FileNewJMenu extends JMenu
{
    private static final long serialVersionUID = 1L;
    private static final String STR_NEW = WebtoolConstants.get("new");

    public FileNewJMenu()
    {
        super(STR_NEW);
        setMnemonic('N');
        addMenuListener(new MenuListener() {
            public void menuSelected(MenuEvent e) {
                fill();
            }

            public void menuDeselected(MenuEvent e) {
            }

            public void menuCanceled(MenuEvent e) {
            }
        });
    }

    private void fill()
    {
        removeAll();
        Vector creators = FileCreator.getCreators();
        for (int i = 0; i < creators.size(); i++) {
            final FileCreator creator = (FileCreator) creators.elementAt(i);
            if (!creator.acceptedByApp())
                continue;
            JMenuItem item = new JMenuItem(creator.toString());
            creator.modifyMenuItem(item, this);
            item.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    creator.doWizard();
                }
            });
            add(item);
        }
    }
}
