package webtool.gui;

import com.ellelia.gui.StatusBar;
import com.ellelia.swing.SwingUtil;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.project.WebProject;

/**
 * The status bar at the bottom of the console: a message on the left; on the right the progress
 * of the job holding the lock, the choice of which copy of a site (the source or one of its
 * targets) the site views use, and the status indicators that are visible.
 */
public class WebtoolStatusBar extends StatusBar
{
    private static final long serialVersionUID = 1L;
    /** index of the status bar among the console's hideable items */
    private static final int INDEX = 1;
    private static final String NL_NAME = "statusBar"; //$NON-NLS-1$
    private static final String STR_SOURCE = WebtoolConstants.get("source");
    private static final String STR_TARGET = WebtoolConstants.get("target");
    /** number of choices of site copy: the source, three refinements of it, and three targets */
    private static final int CHOICES = 7;

    private final WebtoolConsole console;
    private final JPanel indicatorPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 4, 0));
    private final JLabel progressLabel = new JLabel();
    private final JComboBox selection;
    private final Vector<StatusIndicator> indicators = new Vector<StatusIndicator>();

    public WebtoolStatusBar(WebtoolConsole console)
    {
        super(new BorderLayout());
        this.console = console;
        setBorder(BorderFactory.createEmptyBorder(1, 4, 1, 4));
        add(message, BorderLayout.CENTER);

        Vector<String> choices = new Vector<String>();
        choices.add(STR_SOURCE);
        for (int i = 1; i < CHOICES; i++) {
            choices.add((i < 4 ? STR_SOURCE : STR_TARGET) + " " + (i < 4 ? i : i - 3)); //$NON-NLS-1$
        }
        selection = new JComboBox(choices);
        selection.setVisible(false);

        progress.setStringPainted(true);
        progress.setVisible(false);
        progressLabel.setVisible(false);

        JPanel right = new JPanel(new FlowLayout(FlowLayout.RIGHT, 4, 0));
        right.add(progressLabel);
        right.add(progress);
        right.add(selection);
        right.add(indicatorPanel);
        add(right, BorderLayout.EAST);
    }

    public WebtoolConsole getConsole()
    {
        return console;
    }

    /**
     * @return the chosen copy of the site: 0 the source, 1 to 3 refinements of the source, 4 to 6
     * the targets
     */
    public int getSelection()
    {
        int index = selection.getSelectedIndex();
        return index < 0 ? 0 : index;
    }

    public void addIndicator(StatusIndicator indicator)
    {
        addIndicator(indicator, indicators.size());
    }

    public void addIndicator(StatusIndicator indicator, int pos)
    {
        if (indicator == null || indicators.contains(indicator))
            return;
        if (pos < 0 || pos > indicators.size())
            pos = indicators.size();
        indicators.insertElementAt(indicator, pos);
        updateIndicators();
    }

    public void removeIndicator(StatusIndicator indicator)
    {
        if (indicators.remove(indicator))
            updateIndicators();
    }

    /**
     * @return the indicators, in the order they are shown
     */
    public Iterator<StatusIndicator> getIndicators()
    {
        return new Vector<StatusIndicator>(indicators).iterator();
    }

    /**
     * Shows the indicators that are visible now.
     */
    public void updateIndicators()
    {
        indicatorPanel.removeAll();
        for (StatusIndicator indicator : indicators) {
            if (indicator.isVisible() && indicator.getLabel() != null)
                indicatorPanel.add(indicator.getLabel());
        }
        indicatorPanel.revalidate();
        indicatorPanel.repaint();
    }

    /**
     * Offers the choice of site copy while a project with sites is open.
     *
     * @param force whether to reset the choice to the source
     */
    public void updateProject(WebProject project, boolean force)
    {
        boolean show = project != null && project.size() > 0 && WebtoolApp.isMelriRix();
        if (force || !show)
            selection.setSelectedIndex(0);
        selection.setVisible(show);
        revalidate();
    }

    /**
     * Shows the progress of a job.
     *
     * @param name what is being done; null for no text
     * @param value the amount done
     * @param max the amount to do; 0 or less for progress of unknown length
     */
    public void setProgress(final String name, final int value, final int max)
    {
        SwingUtil.invokeSoonest(new Runnable() {
            public void run() {
                progressLabel.setText(name == null ? "" : name); //$NON-NLS-1$
                progressLabel.setVisible(name != null);
                progress.setIndeterminate(max <= 0);
                if (max > 0)
                    updateProgress(100.0 * Math.min(value, max) / max);
                progress.setVisible(true);
            }
        });
    }

    /**
     * Hides the progress of a job.
     */
    public void clearProgress()
    {
        SwingUtil.invokeSoonest(new Runnable() {
            public void run() {
                progress.setVisible(false);
                progressLabel.setVisible(false);
            }
        });
    }

    public int getIndex()
    {
        return INDEX;
    }

    public String getName()
    {
        return NL_NAME;
    }
}
