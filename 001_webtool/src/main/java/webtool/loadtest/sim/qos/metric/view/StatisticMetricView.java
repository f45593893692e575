/*
 * Builds the editing panel for a statistic metric and writes each edit straight into that metric.
 * The constructor hands the metric to FilterableMetricView and then runs init. init lays out a row
 * holding a statistic choice, a comparison operator and a threshold inside a titled parameters
 * panel, adds the notes components and calls apply once at the end. Each of those three widgets
 * calls apply from its listener. apply copies name, notes, statistic, operator and threshold into
 * the metric and rebuilds the tooltip. The private metric() narrows the shared metric field for
 * these calls.
 */
package webtool.loadtest.sim.qos.metric.view;

import com.ellelia.gui.NumberField;
import com.ellelia.simulator.view.ResourceBundleManager;
import com.ellelia.swing.SwingUtil;
import com.ellelia.util.Branch;
import com.ellelia.xml.XMLUtil;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import webtool.loadtest.sim.qos.OperatorConstants;
import webtool.loadtest.sim.qos.metric.StatisticMetric;
import webtool.loadtest.sim.qos.view.OperatorBox;

/**
 * A view for StatisticMetrics.
 */
public class StatisticMetricView extends FilterableMetricView implements OperatorConstants
{
   private final static String STR_STATISTIC_PARAMETERS = ResourceBundleManager.getString("statistic.parameters");
    private final static String STR_STATISTIC = ResourceBundleManager.getString("statistic");

    private JComboBox statBox;
    private JLabel statLbl = new JLabel(STR_STATISTIC);
    private NumberField thresholdFld;
    private OperatorBox operatorBox;

    /**
     * Create a new StatisticMetricView for <var> metric</var>.
     */
    public StatisticMetricView(StatisticMetric metric, Branch parent)
    {
        // The inherited metric field is assigned before init so that metric() can seed every
        // widget built there.
        super(metric, parent);
        this.metric = metric;
        init();
    }

    private void init()
    {
        setup();

        GridBagLayout gridBag = new GridBagLayout();
        GridBagConstraints rowConstraints = new GridBagConstraints();
        // Each cell gets 4 pixels of space on top, left and right and 6 below; the left inset
        // drops to 0 from the operator box onward, so the operator and threshold sit close to the
        // cell before them.
        rowConstraints.insets.top    = 4;
        rowConstraints.insets.bottom = 6;
        rowConstraints.insets.left   = 4;
        rowConstraints.insets.right  = 4;
        rowConstraints.gridx         = 0;
        rowConstraints.gridy         = 0;
        rowConstraints.anchor        = GridBagConstraints.WEST;

        JPanel statPanel = new JPanel();
        statPanel.setLayout(gridBag);

        // Cells fill the row left to right by bumping gridx: label at 0, statistic box at 1,
        // operator box at 2, threshold field at 3.
        gridBag.setConstraints(statLbl, rowConstraints);
        statPanel.add(statLbl, rowConstraints);
        rowConstraints.gridx++;
        initStatBox();
        gridBag.setConstraints(statBox, rowConstraints);
        statPanel.add(statBox, rowConstraints);
        rowConstraints.gridx++;

        rowConstraints.insets.left = 0;
        initOperatorBox();        
        gridBag.setConstraints(operatorBox, rowConstraints);
        statPanel.add(operatorBox, rowConstraints);
        rowConstraints.gridx++;

        thresholdFld = new NumberField(metric().getThreshold());
        // The field copies the operator box's preferred size so the two controls line up at the
        // same width and height.
        thresholdFld.setPreferredSize(operatorBox.getPreferredSize());
        thresholdFld.addCustomListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    apply();
                }                
            });
        gridBag.setConstraints(thresholdFld, rowConstraints);
        statPanel.add(thresholdFld, rowConstraints);

        c.gridx = 0;
        c.gridy++;
        c.weighty = 0;
        c.insets.left = 0;
        c.gridwidth = GridBagConstraints.REMAINDER;

        // The same constraints object and GridBagLayout are reused to place statPanel inside
        // paramPanel: reset to cell 0,0 and given weightx 1.0 so the row takes up the panel's
        // spare width.
        rowConstraints.gridx = 0;
        rowConstraints.gridy = 0;
        rowConstraints.weightx = 1.0;

        paramPanel.setLayout(gridBag);
        addPopupListenerToComponent(paramPanel);
        paramPanel.setBorder(new TitledBorder(STR_STATISTIC_PARAMETERS));
        SwingUtil.addComponent(paramPanel, statPanel, gridBag, rowConstraints, 1, 0, 1, 1);

        layout.setConstraints(paramPanel, c);
        add(paramPanel, c);

        addNotesComponents(layout, c);

        // apply runs last so the metric is written from fully built widgets; running it earlier
        // would reach thresholdFld before it is created.
        endSetup();
        apply();
    }

    private void initStatBox()
    {
        // The item text doubles as the stored statistic value: apply writes the selected string
        // into the metric, and setSelectedItem below must find an equal string. If it finds none,
        // the non-editable box keeps its first item, and the closing apply in init then stores
        // Std. Deviation (ms) in the metric.
        statBox = new JComboBox();
        statBox.addItem("Std. Deviation (ms)");
        statBox.addItem("Avg. Ping Time (ms)");
        statBox.addItem("Avg. Receive Time (ms)");
        statBox.addItem("Avg. Request Size (bytes)");
        statBox.addItem("Avg. Response Size (bytes)");
        statBox.addItem("Avg. Send Time (ms)");
        statBox.addItem("Avg. Server Time (ms)");
        statBox.addItem("Avg. Exe. Time (ms)");
        statBox.addItem("Avg. Total Size (bytes)");
        statBox.addItem("Max. Ping Time (ms)");
        statBox.addItem("Max. Receive Time (ms)");
        statBox.addItem("Max. Request Size (bytes)");
        statBox.addItem("Max. Response Size (bytes)");
        statBox.addItem("Max. Send Time (ms)");
        statBox.addItem("Max. Server Time (ms)");
        statBox.addItem("Max. Exe. Time (ms)");
        statBox.addItem("Max. Total Size (bytes)");
        statBox.addItem("Min. Ping Time (ms)");
        statBox.addItem("Min. Receive Time (ms)");
        statBox.addItem("Min. Request Size (bytes)");
        statBox.addItem("Min. Response Size (bytes)");
        statBox.addItem("Min. Send Time (ms)");
        statBox.addItem("Min. Server Time (ms)");
        statBox.addItem("Min. Exe. Time (ms)");
        statBox.addItem("Min. Total Size (bytes)");
        statBox.setSelectedItem(metric().getStatistic());
        // The listener is attached only after the initial selection, so seeding the box does not
        // fire apply while thresholdFld is still null.
        statBox.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    apply();
                }
            });
    }

    private void initOperatorBox()
    {
        operatorBox = new OperatorBox();
        // The selection is seeded before the listener is attached, for the same reason as in
        // initStatBox.
        operatorBox.setSelectedItem(metric().getOperator());
        operatorBox.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    apply();
                }
            });
    }

    /**
     * No widget state is rejected: null is returned whatever the fields hold.
     */
    public String canApply()
    {
        return null;
    }

    /**
     * Runs on each widget event and copies every edited value into the metric; the statistic and
     * operator are stored as the combo boxes' selected strings.
     */
    public void apply()
    {
        metric.setName(nameFld.getText());
        metric.setNotes(notesArea.getText());
        metric().setStatistic((String)statBox.getSelectedItem());
        metric().setOperator((String)operatorBox.getSelectedItem());
        metric().setThreshold(thresholdFld.getValue());
        setToolTipText();
    }

    /**
     * HTML tooltip: the metric description in bold, padded with non-breaking spaces, then a line
     * break and the text from generateFilterTip.
     */
    protected String generateToolTipText()
    {
        String tip = "<html><b>&nbsp;";
        tip += XMLUtil.toXML(metric.getDescription(), false);
        tip += "&nbsp;</b><br>";
        tip += generateFilterTip();
        tip += "</html>";
        return tip;
    }

    /**
     * Editing is allowed only when b is true and the metric's canRemove returns true; for example,
     * setEnabled(true) on a metric whose canRemove is false leaves the base view and all three
     * widgets disabled.
     */
    public void setEnabled(boolean b)
    {
        super.setEnabled(b && metric.canRemove());
        statBox.setEnabled(b && metric.canRemove());
        thresholdFld.setEnabled(b && metric.canRemove());
        operatorBox.setEnabled(b && metric.canRemove());
    }

    /**
     * The cast holds as long as the field still holds the StatisticMetric the constructor stored.
     */
    private StatisticMetric metric()
    {
        return ((StatisticMetric)metric);
    }
}
