package webtool.path.log;

import com.ellelia.app.App;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import webtool.app.WebtoolConstants;
import webtool.site.WebSite;

/**
 * Asks, when a project has several HTTP sites, which site each server log
 * belongs to. The question is shown when the dialog is made.
 */
class SiteSelectionDialog
{
    private final WebSite[] sites;
    private final JComboBox[] choosers;
    private boolean canceled;

    /**
     * @param siteIterator the sites to choose from
     * @param files the log files, one site is chosen for each
     */
    SiteSelectionDialog(Iterator siteIterator, String[] files)
    {
        Vector v = new Vector();
        while (siteIterator.hasNext())
            v.addElement(siteIterator.next());
        WebSite[] all = new WebSite[v.size()];
        v.copyInto(all);

        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 4, 2, 4);
        c.anchor = GridBagConstraints.WEST;
        c.gridy = 0;
        choosers = new JComboBox[files.length];
        for (int i = 0; i < files.length; i++) {
            c.gridx = 0;
            c.fill = GridBagConstraints.NONE;
            panel.add(new JLabel(new File(files[i]).getName()), c);
            choosers[i] = new JComboBox(all);
            c.gridx = 1;
            c.fill = GridBagConstraints.HORIZONTAL;
            panel.add(choosers[i], c);
            c.gridy++;
        }

        int answer = JOptionPane.showConfirmDialog(App.getApp() == null ? null : App.getApp().getConsole(),
            panel, WebtoolConstants.get("server.log.select.sites"),
            JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
        canceled = answer != JOptionPane.OK_OPTION;
        sites = new WebSite[files.length];
        if (!canceled) {
            for (int i = 0; i < files.length; i++)
                sites[i] = (WebSite)choosers[i].getSelectedItem();
        }
    }

    boolean isCanceled()
    {
        return canceled;
    }

    /** The site chosen for each file, in the order of the files. */
    WebSite[] getSites()
    {
        return sites;
    }
}
