/*
 * Builds the editing panel for a throughput metric: an operator, a whole-number threshold and a
 * rate unit, laid out in one row inside a titled parameters panel, followed by the notes
 * components. The constructor passes the metric to FilterableMetricView and runs init, which
 * finishes with one call to apply. Each of the three widgets calls apply from its listener. apply
 * writes name, notes, operator, rate and threshold into the metric and refreshes the tooltip.
 */
package webtool.loadtest.sim.qos.metric.view;

import com.ellelia.gui.WholeNumberField;
import com.ellelia.simulator.view.ResourceBundleManager;
import com.ellelia.swing.SwingUtil;
import com.ellelia.util.Branch;
import com.ellelia.xml.XMLUtil;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import webtool.loadtest.sim.qos.OperatorConstants;
import webtool.loadtest.sim.qos.metric.ThroughputMetric;
import webtool.loadtest.sim.qos.view.OperatorBox;

/**
 * A view for ThroughputMetrics.
 */
public class ThroughputMetricView extends FilterableMetricView implements OperatorConstants
{
    private final static String NL_THROUGHPUT_PARAMETERS = ResourceBundleManager.getString("throughput.parameters");
    
    private OperatorBox operatorBox;
    private JComboBox rateBox;
    private WholeNumberField thresholdFld;

    /**
    * Create a new ThroughputMetricView for <var> metric</var>.
    */
    public ThroughputMetricView(ThroughputMetric metric, Branch parent)
    {
        // The inherited field is assigned before init so that metric() can seed the operator,
        // threshold and rate widgets.
        super(metric, parent);
        this.metric = metric;
        init();
    }

    public void init()
    {
        setup();

        GridBagLayout gridBag = new GridBagLayout();
        GridBagConstraints rowConstraints = new GridBagConstraints();
        rowConstraints.insets.top    = 4;
        rowConstraints.insets.bottom = 6;
        rowConstraints.insets.left   = 4;
        // The right inset is 0 and each cell keeps 4 pixels on the left, so the operator,
        // threshold and rate sit in a tight row at gridx 0, 1 and 2.
        rowConstraints.insets.right  = 0;
        rowConstraints.gridx         = 0;
        rowConstraints.gridy         = 0;
        rowConstraints.anchor        = GridBagConstraints.WEST;

        JPanel throughputPanel = new JPanel();
        throughputPanel.setLayout(gridBag);

        initOperatorBox();        
        gridBag.setConstraints(operatorBox, rowConstraints);
        throughputPanel.add(operatorBox, rowConstraints);
        rowConstraints.gridx++;

        // The threshold accepts whole numbers from 0 to Integer.MAX_VALUE and is sized like the
        // operator box so the controls line up.
        thresholdFld = new WholeNumberField(metric().getThreshold(), 0, Integer.MAX_VALUE, null);
        thresholdFld.setPreferredSize(operatorBox.getPreferredSize());
        thresholdFld.addCustomListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    apply();
                }                
            });
        gridBag.setConstraints(thresholdFld, rowConstraints);
        throughputPanel.add(thresholdFld, rowConstraints);
        rowConstraints.gridx++;

        // The rate box is built last; the operator box's listener exists before it does, which
        // works only because that box's selection is seeded before its listener is attached.
        initRateBox();        
        gridBag.setConstraints(rateBox, rowConstraints);
        throughputPanel.add(rateBox, rowConstraints);

        c.gridx = 0;
        c.gridy++;
        c.weighty = 0;
        c.insets.left = 0;
        c.gridwidth = GridBagConstraints.REMAINDER;

        // The constraints are reset to cell 0,0 with weightx 1.0 and no left inset, to place
        // throughputPanel inside paramPanel using the same layout instance.
        rowConstraints.gridx = 0;
        rowConstraints.gridy = 0;
        rowConstraints.weightx = 1.0;
        rowConstraints.insets.left = 0;

        paramPanel.setLayout(gridBag);
        addPopupListenerToComponent(paramPanel);
        paramPanel.setBorder(new TitledBorder(NL_THROUGHPUT_PARAMETERS));
        SwingUtil.addComponent(paramPanel, throughputPanel, gridBag, rowConstraints, 1, 0, 1, 1);

        layout.setConstraints(paramPanel, c);
        add(paramPanel, c);

        addNotesComponents(layout, c);

        endSetup();
        // apply runs only after every widget exists, so its reads of operatorBox, rateBox and
        // thresholdFld find built components.
        apply();
    }

    private void initRateBox()
    {
        // The choices are ThroughputMetric's HPS, HPM, HPH and HPD constants; getRate must return
        // one of them for the seeded selection to take effect.
        rateBox = new JComboBox();
        rateBox.addItem(ThroughputMetric.HPS);
        rateBox.addItem(ThroughputMetric.HPM);
        rateBox.addItem(ThroughputMetric.HPH);
        rateBox.addItem(ThroughputMetric.HPD);
        rateBox.setSelectedItem(metric().getRate());
        // An ItemListener fires once for the deselected item and once for the newly selected one,
        // so a single rate change runs apply twice, writing the same values each time.
        rateBox.addItemListener(new ItemListener()
            {
                public void itemStateChanged(ItemEvent e)
                {
                    apply();
                }
            });
    }

    private void initOperatorBox()
    {
        operatorBox = new OperatorBox();
        operatorBox.setSelectedItem(metric().getOperator());
        operatorBox.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    apply();
                }
            });
    }

    public String canApply()
    {
        // No widget state is rejected: null is returned whatever the fields hold.
        return null;
    }

    public void apply()
    {
        metric.setName(nameFld.getText());
        metric.setNotes(notesArea.getText());
        metric().setOperator((String)operatorBox.getSelectedItem());
        metric().setRate((String)rateBox.getSelectedItem());
        metric().setThreshold(thresholdFld.getValue());
        setToolTipText();
    }

    /**
     * Same HTML form as the statistic view's tooltip, except that the filter tip follows the bold
     * description directly, with no line break.
     */
    protected String generateToolTipText()
    {
        String tip = "<html><b>&nbsp;";
        tip += XMLUtil.toXML(metric.getDescription(), false);
        tip += "&nbsp;</b>";
        tip += generateFilterTip();
        tip += "</html>";
        return tip;
    }

    public void setEnabled(boolean b)
    {
        // The child widgets follow isEnabled() after the base call, so they are editable only when
        // b is true and the metric's canRemove allows it.
        super.setEnabled(b && metric.canRemove());
        operatorBox.setEnabled(isEnabled());
        rateBox.setEnabled(isEnabled());
        thresholdFld.setEnabled(isEnabled());
    }

    private ThroughputMetric metric()
    {
        return ((ThroughputMetric)metric);
    }
}
