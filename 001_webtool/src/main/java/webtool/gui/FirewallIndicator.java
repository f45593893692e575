/*
 * Counts logged exceptions and firewalls in two synchronized counters and shows them in a red
 * label in the status bar. Each change rewrites the label and asks the console to refresh the
 * status bar. The indicator is visible only while the total is above zero, and a double click on
 * the label resets both counts.
 */
package webtool.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;

/**
 * A status bar indicator, shown while exceptions are logged (-logex), that counts the exceptions
 * and internal errors (firewalls) logged since it was last cleared. A double click clears it.
 */
public class FirewallIndicator implements StatusIndicator
{
    private static final String STR_ERRORS = WebtoolConstants.get("errors");

    private final WebtoolApp app;
    private final JLabel label = new JLabel();
    /**
     * The counters are read and changed only inside synchronized methods, or in changed(), which
     * only those methods call.
     */
    private int exceptions = 0;
    private int firewalls = 0;

    public FirewallIndicator(WebtoolApp app)
    {
        this.app = app;
        label.setForeground(Color.RED);
        label.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                // A single click is ignored; only a click count of two or more clears the counts.
                if (e.getClickCount() > 1)
                    clear();
            }
        });
    }

    public synchronized void logException()
    {
        exceptions++;
        changed();
    }

    public synchronized void logFirewall()
    {
        firewalls++;
        changed();
    }

    public synchronized void clear()
    {
        exceptions = 0;
        firewalls = 0;
        changed();
    }

    public synchronized int getCount()
    {
        return exceptions + firewalls;
    }

    public boolean isVisible()
    {
        // Once clear() sets the total back to zero, the indicator hides again.
        return getCount() > 0;
    }

    public Component getLabel()
    {
        return label;
    }

    private void changed()
    {
        // For example, 3 exceptions and 1 firewall give the label text "<errors>: 3/1", exceptions
        // first.
        label.setText(STR_ERRORS + ": " + exceptions + "/" + firewalls); //$NON-NLS-1$ //$NON-NLS-2$
        // The console can be null, for example while counts are logged before it exists; the label
        // is still updated and shows the right counts once the status bar is next refreshed.
        if (app.getWebtoolConsole() != null)
            app.getWebtoolConsole().refreshStatusBar();
    }
}
