/*
 * Shows a histogram of a report's measurements for one profile and machine in a scrollable panel,
 * with a combo box above it that picks which measure is plotted. Picking a measure runs
 * itemStateChanged and then setType, which loads the data and resets the shown range to start at
 * zero. getHistogram supplies bucket counts for that range. In detailed mode the raw values are
 * held here and bucketed locally, and they are reloaded when the report window's modem speed
 * changes; otherwise counts and maxima come from the report. Mouse drags pan or zoom, and a
 * double-click on a bar lists the entries that fall in that bar's range.
 */
package webtool.monkey.gui;

import com.ellelia.app.App;
import com.ellelia.gui.DialogUtil;
import com.ellelia.gui.GenericHistogram;
import com.ellelia.gui.ImageUtil;
import com.ellelia.util.AppLogger;

import java.awt.AWTException;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;

import webtool.app.WebtoolConstants;
import webtool.monkey.MonkeyReport;

public class Histogram extends GenericHistogram implements ReportComponent, ItemListener
{
    private static final String STR_NUMBER_ITEMS = WebtoolConstants.get("number.of.items");
    private static final String STR_ORIGINAL_SIZE = WebtoolConstants.get("original.size2");
    private static final String STR_SAVE_GRAPH = WebtoolConstants.get("save.graph");
    private static final String STR_MATCHING_ITEMS = WebtoolConstants.get("matching.items");
    private static final String STR_MATCHING_ITEM = WebtoolConstants.get("matching.item");
    /**
     * STR_CLOSE labels the dialog's close button; the NL_ values starting on this line are
     * BorderLayout region names passed to add(String, Component).
     */
    private static final String STR_CLOSE = WebtoolConstants.get("close");    private static final String NL_NORTH = "North";
    private static final String NL_CENTER = "Center";
    private static final String NL_SOUTH = "South";

	MonkeyReport report;
    ReportWindow reportWindow;
    JPanel panel;
    /**
     * Holds this histogram as its viewport view; showMatchingPages declares its own local scroll,
     * which is separate from this one.
     */
    JScrollPane scroll;
    JComboBox chooser;
    String profileName = null;
    String machineName = null;
    boolean detailed;
    MouseListener listener;
    /**
     * Modem speed that the detailed values were last loaded for; -1 until a load, and also what
     * getModemSpeed returns when there is no report window.
     */
    int modemSpeed = -1;

    public Histogram(ReportWindow reportWindow, String profileName, String machineName, boolean detailed)
        throws IOException
    {
        this.reportWindow = reportWindow;
        this.report = reportWindow.getReport();
        this.profileName = profileName;
        this.machineName = machineName;
        this.detailed = detailed;
        // Runs before the controls exist, which is fine because setType never reads the chooser;
        // itemStateChanged below then switches to the chooser's first entry.
        setType(3);
        addListeners();
        panel = new JPanel(new BorderLayout());
        scroll = new JScrollPane();
        panel.add(NL_NORTH, getControls());
        panel.add(NL_CENTER, scroll);
        // Must come after chooser and scroll are built, since it reads one and fills the other.
        itemStateChanged(null);
    }

    protected void setLabels()
    {
        if (type == 0
            || type == 2
            || type == 400
            || type == 1)
        {
            // Time measures switch to minutes past 6000 seconds, e.g. max 7200 gives scale 60 and
            // the minutes label, while max 5000 keeps seconds.
            scale = (max > 100 * 60) ? 60 : 1;
            xLabel = max > (100 * 60) ? WebtoolConstants.get("time.of.request.minutes") : WebtoolConstants.get("time.of.request.seconds");
            yLabel = WebtoolConstants.get("number.of.compound", ProjectPanel.getString(type));
        }
        else
        {
            // Other measures move to the larger unit past 100000, and the same test is passed to
            // getUnits so the label matches the scale.
            scale = (max > 100 * 1000) ? 1000 : 1;
            xLabel = ProjectPanel.getString(type) + ", " + ProjectPanel.getUnits(type, max > 100 * 1000);
            yLabel = STR_NUMBER_ITEMS;
        }
    }

    public void itemStateChanged(ItemEvent e)
    {
        try
        {
            setType(ProjectPanel.getId((String)chooser.getSelectedItem()));
        }
        catch (IOException ioe)
        {
            // A failed load is only logged; the view below is still installed and repainted with
            // the previous data.
            AppLogger.logException(ioe);
        }
        scroll.setViewportView(this);
        repaint();
        scroll.revalidate();
        scroll.repaint();
    }

    public void redraw()
    {
        // Undoes any pan or zoom by going back to the full range from zero to just above the
        // largest value.
        min = 0;
        max = getMax();
        repaint();
    }

    public Component getComponent()
    {
        return panel;
    }

    public JComponent getControls()
    {
        JPanel p = new JPanel();

        chooser = new JComboBox();
        if (detailed)
        {
            // The first five entries are ids 0 to 4; the other seven map i to 96 + i - 1, so i = 5
            // gives id 100 and i = 11 gives id 106.
            for (int i = 0; i < 12; i++)
            {
                if (i <= 4)
                    chooser.addItem(ProjectPanel.getString(i));
                else
                    chooser.addItem(ProjectPanel.getString(96 + i - 1));
            }
			if( report.hasErrors() )
				chooser.addItem( ProjectPanel.getString( 400 ) );
        }
        else
        {
            // Non-detailed mode offers ids 3 through 28, which is 26 entries.
            for (int i = 3; i < 29; i++)
                chooser.addItem(ProjectPanel.getString(i));
        }

        // Attached only after the items are added, so the selection made by the first addItem does
        // not call itemStateChanged.
        chooser.addItemListener(this);
        p.add(chooser);
        return p;
    }

    public boolean doModemPopup()
    {
        return ProjectPanel.dependsOnModemSpeed(type);
    }

    public void addExtraPopup(JPopupMenu menu)
    {
        JMenuItem item;

        item = new JMenuItem(STR_ORIGINAL_SIZE);
        item.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                redraw();
            }
        });
        menu.add(item);
        item = new JMenuItem(STR_SAVE_GRAPH);
        item.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                try
                {
                    ImageUtil.saveGIF(Histogram.this);
                }
                catch (AWTException e1)
                {

                    AppLogger.logException(e1);
                }
                catch (IOException e2)
                {

                    AppLogger.logException(e2);
                }
            }
        });
        menu.add(item);
    }

    protected void addListeners()
    {
        listener = new MouseAdapter()
        {
            public void mousePressed(MouseEvent e)
            {
                // Popup triggers are checked on both press and release because platforms differ in
                // which of the two events reports them.
                if (e.isPopupTrigger())
                    reportWindow.popup(e, scroll.getViewport().getView());
                // Records where the drag started and the range at that moment, so the zoom and
                // move calls work from the starting state.
                X = e.getX();
                X0 = min;
                X1 = max;
                ctrlDown = e.isControlDown();
            }

            public void mouseReleased(MouseEvent e)
            {
                if (e.isPopupTrigger())
                    reportWindow.popup(e, scroll.getViewport().getView());
                // -1 marks that no drag is in progress.
                X = -1;
            }

            public void mouseClicked(MouseEvent e)
            {
                // Only double-clicks count, and only after bins have been computed, since
                // getBounds needs them to turn the x position into a value range.
                if (e.getClickCount() != 2 || bins == null)
                    return;
                long b[] = getBounds(e.getX());
                if (detailed)
                {
                    try
                    {
                        Vector matches = report.getMatchingEntries(profileName, machineName, type, modemSpeed, b[0], b[1]);
						// Type 400 is the error entry, added to the chooser only when the report
						// has errors, so its matches go to the error view.
						if( type == 400 )
						{
							DetailedTableResults.showMatchingErrors( report, matches );
						}
						else
						{
							DetailedTableResults.showMatchingEntries(report, profileName, matches);
						}
                    }
                    catch (IOException ex)
                    {
                        AppLogger.logException(ex);
                    }
                }
                else
                {
                    showMatchingPages(b[0], b[1]);
                }
            }
        };
        addMouseListener(listener);
        addMouseMotionListener(new MouseMotionAdapter()
        {
            public void mouseDragged(MouseEvent e)
            {
                // Holding Ctrl zooms; a plain drag pans only when Ctrl was not held at the press,
                // so a drag that started as a zoom never turns into a pan.
                if (e.isControlDown())
                    zoom(e);
                else if (!ctrlDown)
                    move( e );
            }
        });
    }

    private int getModemSpeed()
    {
        if (reportWindow == null)
            return -1;

        return reportWindow.getModemSpeed();
    }

    protected int[] getHistogram()
        throws IOException
    {
        if (detailed)
        {
            int ms = getModemSpeed();
            // Reloads only when the window's speed has changed since the last load, so repaints at
            // the same speed reuse the held values.
            if ( modemSpeed != ms )
            {
                modemSpeed = ms;
                values = report.getDetailedValues(profileName, machineName, type, modemSpeed);
            }

            int histogram[] = new int[bins[2]];
            for (int i = 0; i < bins[2]; i++)
                histogram[i] = 0;

            for (int i = 0; i < values.length; i++)
            {
                // Each bucket is bins[1] wide and starts at min, e.g. min 0 and width 500 put 1234
                // into bucket 2; zero or negative values and values past the last bucket are not
                // counted.
                int n = (int)(values[i] - min) / bins[1];
                if( values[i]>0 && n>=0 && n<bins[2])
					histogram[ n ]++;
            }
            return histogram;
        }

        return report.getHistogram(profileName, machineName, min, bins[1], bins[2], type, getModemSpeed());
    }

    private long getMax()
    {
        long max;

        if (detailed)
        {
            // Starting at -1 means an empty array gives a max of 0 after the +1 below.
            long m = -1;
            for (int i = 0; i < values.length; i++)
                m = Math.max(m, values[i]);

            max = m;
        }
        else
            max = report.getMax(profileName, machineName, type, getModemSpeed());

        // One is added so the largest value stays inside the range, e.g. values {3, 9} give 10.
        return max + 1;
    }

    private void setType(int t)
        throws IOException
    {
        // Choosing the same type again keeps the current data and the current zoom.
        if (t == type)
            return;

        int ms = getModemSpeed();
        if (detailed)
            values = report.getDetailedValues(profileName, machineName, t, ms);
        else
            values = null;

        // The type and values must be set before getMax, because getMax reads values in detailed
        // mode and type otherwise; storing ms here stops getHistogram from reloading right away.
        type = t;
        min = 0;
        modemSpeed = ms;
        max = getMax();
    }

    void showMatchingPages(long low, long high)
    {
		Filter oldFilter = reportWindow.getFilter();
		Filter filter = new Filter( STR_MATCHING_ITEMS, true );

        // Both conditions are on the plotted measure, one built from low - 1 and one from high, so
        // the table built below shows only entries in the clicked bar's range.
        filter.addCondition(1, type, low - 1, null, false);
        filter.addCondition(-1, type, high, null, false);

        reportWindow.setFilter(filter);

        final LimitsTable table = new LimitsTable(reportWindow, profileName, machineName, true);
        // Drops the table's own mouse handling inside this dialog.
        table.removeMouseListener(table.mouseListener);
        final int rows = table.getRowCount();

        // With fewer than two rows nothing is shown and the old filter goes back at once; a count
        // of exactly 2 gets the singular title, so this code takes the row count to run one above
        // the number of matches.
        if (rows < 2)
        {
            reportWindow.setFilter(oldFilter);
            return;
        }

        JScrollPane scroll = new JScrollPane(table);
        scroll.setPreferredSize(new Dimension(600, 300));
        final JDialog d = new JDialog(App.getAppConsole(), rows == 2 ? STR_MATCHING_ITEM : WebtoolConstants.get("matching.items"), true);
        // The old filter is restored both when the window is closed and when the Close button is
        // pressed.
        d.addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
                reportWindow.setFilter(oldFilter);
            }
        });

        d.getContentPane().add(NL_CENTER, scroll);
        JPanel p = new JPanel();
        JButton b = new JButton(STR_CLOSE);
        b.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                reportWindow.setFilter(oldFilter);
                d.setVisible(false);
            }
        });
        p.add(b);
        d.getContentPane().add(NL_SOUTH, p);

        d.pack();
        DialogUtil.centerDialog(App.getAppConsole(), d);
        // The dialog is modal, so this call blocks until it is hidden, and dispose then frees it.
        d.setVisible(true);
        d.dispose();
    }
}
