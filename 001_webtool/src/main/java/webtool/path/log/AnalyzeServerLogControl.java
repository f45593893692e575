/*
 * Builds the settings panel of an AnalyzeServerLogTool: check boxes for its report and path flags,
 * and text fields for its limits and excluded client addresses, all filled from the tool's current
 * values when the panel is built. apply copies the widgets back into the tool. Numbers that fail
 * to parse keep the tool's previous value. The typed address list replaces the tool's exclusion
 * patterns as a whole. setEnabled switches every widget along with the panel itself.
 */
package webtool.path.log;

import com.ellelia.gui.ToolControl;

import java.awt.GridBagConstraints;
import java.awt.GridLayout;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import webtool.app.WebtoolConstants;

/**
 * The control of an {@link AnalyzeServerLogTool}: which reports it makes,
 * whether it builds click paths, its limits, and the client addresses it
 * leaves out.
 */
public class AnalyzeServerLogControl extends ToolControl
{
    private final AnalyzeServerLogTool logTool;

    private final JCheckBox askRange;
    private final JCheckBox createPaths;
    private final JCheckBox saveOnePagePaths;
    private final JCheckBox createLoadReport;
    private final JCheckBox createPageHitsReport;
    private final JCheckBox createIPHitsReport;
    private final JCheckBox createUsersReport;
    private final JCheckBox createPathDurationReport;
    private final JCheckBox createDelaysReport;
    private final JCheckBox useIncrementalUpdate;
    private final JTextField maxEntries;
    private final JTextField maxPaths;
    private final JTextField serverTimeout;
    private final JTextField excluded;

    public AnalyzeServerLogControl(AnalyzeServerLogTool tool)
    {
        super(tool, false);
        logTool = tool;
        addSubpanels();

        // A GridLayout with zero rows and two columns adds rows as needed, so the ten boxes fill
        // five rows of two.
        JPanel options = new JPanel(new GridLayout(0, 2));
        askRange = addBox(options, "server.log.ask.range", tool.askRange);
        createPaths = addBox(options, "create.paths", tool.createPaths);
        saveOnePagePaths = addBox(options, "server.log.save.one.page.paths", tool.saveOnePagePaths);
        createLoadReport = addBox(options, "hits.distribution", tool.createLoadReport);
        createPageHitsReport = addBox(options, "hits.by.page", tool.createPageHitsReport);
        createIPHitsReport = addBox(options, "hits.by.address", tool.createIPHitsReport);
        createUsersReport = addBox(options, "concurrent.users", tool.createUsersReport);
        createPathDurationReport = addBox(options, "server.log.path.duration", tool.createPathDurationReport);
        createDelaysReport = addBox(options, "page.delays", tool.createDelaysReport);
        useIncrementalUpdate = addBox(options, "server.log.incremental.update", tool.useIncrementalUpdate);

        // addField adds a label and then a field, so each row of this two-column grid holds one
        // label next to its field.
        JPanel limits = new JPanel(new GridLayout(0, 2));
        maxEntries = addField(limits, "server.log.max.entries", Integer.toString(tool.getMaxEntries()));
        maxPaths = addField(limits, "server.log.max.paths", Integer.toString(tool.getMaxPaths()));
        serverTimeout = addField(limits, "server.log.server.timeout", Integer.toString(tool.getServerTimeout()));
        // Joins the patterns with ", ", for example "10.*" and "192.168.*" give "10.*, 192.168.*";
        // apply splits this text again on commas and spaces.
        StringBuffer sb = new StringBuffer();
        for (Iterator it = tool.getFilters().getPatterns().iterator(); it.hasNext(); ) {
            if (sb.length() > 0)
                sb.append(", ");
            sb.append(it.next());
        }
        excluded = addField(limits, "server.log.excluded.addresses", sb.toString());

        // Uses the inherited layout constraints to put the options panel and then the limits panel
        // on the next two rows, each stretched across the width.
        c.gridx = 0;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        ++c.gridy;
        bag.setConstraints(options, c);
        add(options);
        ++c.gridy;
        bag.setConstraints(limits, c);
        add(limits);
    }

    private static JCheckBox addBox(JPanel panel, String key, boolean selected)
    {
        JCheckBox box = new JCheckBox(WebtoolConstants.get(key), selected);
        panel.add(box);
        return box;
    }

    private static JTextField addField(JPanel panel, String key, String value)
    {
        panel.add(new JLabel(WebtoolConstants.get(key)));
        JTextField field = new JTextField(value, 10);
        panel.add(field);
        return field;
    }

    /** A number entered, or the old value when the text is no number. */
    private static int number(JTextField field, int old)
    {
        // Trims first, so " 50 " gives 50; an empty or non-numeric text such as "abc" falls back
        // to old, and a signed value like "-5" is accepted as typed.
        try {
            return Integer.parseInt(field.getText().trim());
        }
        catch (NumberFormatException e) {
            return old;
        }
    }

    public void apply()
    {
        super.apply();
        logTool.askRange = askRange.isSelected();
        logTool.createPaths = createPaths.isSelected();
        logTool.saveOnePagePaths = saveOnePagePaths.isSelected();
        logTool.createLoadReport = createLoadReport.isSelected();
        logTool.createPageHitsReport = createPageHitsReport.isSelected();
        logTool.createIPHitsReport = createIPHitsReport.isSelected();
        logTool.createUsersReport = createUsersReport.isSelected();
        logTool.createPathDurationReport = createPathDurationReport.isSelected();
        logTool.createDelaysReport = createDelaysReport.isSelected();
        logTool.useIncrementalUpdate = useIncrementalUpdate.isSelected();
        // Each fallback is the tool's current value, so invalid text leaves that setting
        // unchanged.
        logTool.setMaxEntries(number(maxEntries, logTool.getMaxEntries()));
        logTool.setMaxPaths(number(maxPaths, logTool.getMaxPaths()));
        logTool.setServerTimeout(number(serverTimeout, logTool.getServerTimeout()));

        // Removes every old pattern before adding the typed ones, so a pattern deleted from the
        // field is dropped; the loop walks the copy that getPatterns returns, so the removals do
        // not disturb the iteration.
        IPFilters filters = logTool.getFilters();
        for (Iterator it = filters.getPatterns().iterator(); it.hasNext(); )
            filters.remove((String)it.next());
        // Both comma and space separate patterns, and runs of them yield no empty tokens;
        // IPFilters.add ignores repeats.
        StringTokenizer st = new StringTokenizer(excluded.getText(), ", ");
        while (st.hasMoreTokens())
            filters.add(st.nextToken());
    }

    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        JCheckBox[] boxes = {askRange, createPaths, saveOnePagePaths, createLoadReport,
            createPageHitsReport, createIPHitsReport, createUsersReport, createPathDurationReport,
            createDelaysReport, useIncrementalUpdate};
        // Skips widgets that are still null, so a call made before the constructor has assigned
        // them does not throw.
        for (int i = 0; i < boxes.length; i++) {
            if (boxes[i] != null)
                boxes[i].setEnabled(enabled);
        }
        JTextField[] fields = {maxEntries, maxPaths, serverTimeout, excluded};
        for (int i = 0; i < fields.length; i++) {
            if (fields[i] != null)
                fields[i].setEnabled(enabled);
        }
    }
}
