/*
 * Shows one check box per QOS metric in a titled grid, two boxes per row, with a tip label below,
 * and writes the ticked metrics back into the QosState on apply. Each box starts ticked when the
 * state's metric list contains its metric. The model table maps every box to its metric, so apply
 * can rebuild the list from the boxes alone.
 */
package webtool.loadtest.wizard.view;

import com.ellelia.gui.WizardPanel;
import com.ellelia.simulator.qos.QOSMetric;
import com.ellelia.simulator.view.ResourceBundleManager;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

import webtool.app.WebtoolApp;
import webtool.loadtest.wizard.QosState;

public class QosStateView extends WizardPanel {

    /** Title for selection of default metrics. */
    private static final String STR_DEFAULT_METRICS = ResourceBundleManager.getString("default.metrics");

    /** String for the tip at the bottom. */
    private static final String STR_QOS_INFO = ResourceBundleManager.getString("qos.info");

    /** Information icon. */
    private static final String NL_INFO = "info"; //NON-NLS-1$
    private QosState state;
    /**
     * This maps each JCheckBox to the QOSMetric it stands for. getSelectionComp fills it and apply
     * reads it.
     */
    private Hashtable model;

    public QosStateView(Vector metrics, QosState state) {
        this.state = state;
        model = new Hashtable();
        init(metrics);
    }

    private void init(Vector metrics) {
        setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();

        c.gridx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;

        // add the metric selection component
        c.gridy = 1;
        c.anchor = GridBagConstraints.NORTH;
        c.weightx = 1.0;
        add(getSelectionComp(metrics), c);

        // add the tips component
        c.gridy++;
        // weighty 1 gives this row all the spare height, and the south-west anchor keeps the tip
        // at the bottom left.
        c.weighty = 1.0;
        c.anchor = GridBagConstraints.SOUTHWEST;
        Icon info = WebtoolApp.getApp().getIcon(NL_INFO);
        JLabel label = new JLabel(STR_QOS_INFO, info, SwingConstants.LEFT);
        label.setVerticalTextPosition(SwingConstants.TOP);
        label.setBorder(new EmptyBorder(8, 8, 9, 8)); // top left bottom right
        label.setIconTextGap(6);
        add(label, c);
    }

    private JComponent getSelectionComp(Vector metrics) {
        JPanel comp = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST;
        c.gridx = 0;
        c.gridy = 0;
        for (int i = 0; i < metrics.size(); i++) {

            // A new grid row starts before every even index except 0, so the metrics go two per
            // row. Index 0 lands at (0,0), 1 at (1,0), 2 at (0,1) and 3 at (1,1).
            if (i % 2 == 0 && i != 0) {
                c.gridy++;
                c.gridx = 0;
            }

            QOSMetric metric = (QOSMetric) metrics.get(i);
            JCheckBox box = new JCheckBox(metric.getName(), state.getMetrics().contains(metric));
            comp.add(box, c);
            model.put(box, metric);

            c.gridx++;
        }
        JPanel p = new JPanel(new BorderLayout());
        p.setBorder(new TitledBorder(STR_DEFAULT_METRICS));
        p.add(comp, BorderLayout.WEST);
        return p;
    }

    /** Copy the edited properties into the state. */
    public void apply() {
        Vector metrics = new Vector();
        // collect the selected metrics and set them on the state
        Enumeration boxes = model.keys();
        while (boxes.hasMoreElements()) {
            JCheckBox box = (JCheckBox) boxes.nextElement();
            if (box.isSelected()) {
                metrics.add(model.get(box));
            }
        } //--- while next box
        state.setMetrics(metrics);
    } //-- apply
}
