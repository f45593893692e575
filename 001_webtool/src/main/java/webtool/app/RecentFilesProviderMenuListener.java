package webtool.app;

import com.ellelia.file.RecentFilesProvider;
import com.ellelia.gui.StatusBar;
import com.ellelia.util.BaseLocation;
import com.ellelia.util.CancelException;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * Fills a "recent files" menu, when it opens, with the recent files of the providers of one kind
 * (projects, rules, files, reports or data-flow rules); choosing a file opens it. The status bar
 * shows the full path of the item under the mouse.
 */
public class RecentFilesProviderMenuListener implements MenuListener
{
    private final JMenu menu;
    private final int type;
    private final StatusBar status;

    /**
     * @param type one of the RecentFilesProvider types
     */
    public RecentFilesProviderMenuListener(JMenu menu, int type, StatusBar status)
    {
        this.menu = menu;
        this.type = type;
        this.status = status;
    }

    public void menuSelected(MenuEvent e)
    {
        menu.removeAll();
        final WebtoolApp app = WebtoolApp.getWebtoolApp();
        for (Iterator<Object> it = app.getFeatures(); it.hasNext();) {
            Object o = it.next();
            if (!(o instanceof RecentFilesProvider) || ((RecentFilesProvider) o).getType() != type)
                continue;
            Vector<BaseLocation> files = ((RecentFilesProvider) o).getRecentFiles();
            if (files == null)
                continue;
            for (final BaseLocation file : files) {
                final JMenuItem item = new JMenuItem(file.getName());
                item.setToolTipText(file.toString());
                item.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent event) {
                        try {
                            FileTypeInfo.open(app, file);
                        } catch (CancelException ce) {
                            // the user cancelled the opening
                        }
                    }
                });
                item.addChangeListener(new ChangeListener() {
                    public void stateChanged(ChangeEvent event) {
                        if (status != null && item.isArmed())
                            status.setMessage(file.toString());
                    }
                });
                menu.add(item);
            }
        }
        menu.setEnabled(true);
    }

    public void menuDeselected(MenuEvent e)
    {
        if (status != null)
            status.setMessage(null);
    }

    public void menuCanceled(MenuEvent e)
    {
        menuDeselected(e);
    }
}
