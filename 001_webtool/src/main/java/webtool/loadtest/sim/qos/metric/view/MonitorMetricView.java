/*
 * Builds an editor for a MonitorMetric: one row holds a monitor counter combo box, an avg/min/max
 * result-type box, an operator box and a threshold field, inside a titled parameter panel placed
 * above the inherited notes area. Every widget's change listener calls apply(), which copies all
 * widget values back into the metric at once. The metric therefore mirrors the whole row, not just
 * the field that changed. populateMonitorBox() rebuilds the monitor list at start and on
 * refresh(). It reads the list from the current simulator configuration, or, when reporting, shows
 * only the stored ID.
 */
package webtool.loadtest.sim.qos.metric.view;

import com.ellelia.gui.NumberField;
import com.ellelia.monitor.Counter;
import com.ellelia.monitor.Monitor;
import com.ellelia.monitor.MonitorUtil;
import com.ellelia.simulator.MonitorContainer;
import com.ellelia.simulator.SimulatorConfiguration;
import com.ellelia.simulator.qos.view.MetricView;
import com.ellelia.simulator.view.ResourceBundleManager;
import com.ellelia.swing.SwingUtil;
import com.ellelia.util.Branch;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Iterator;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import webtool.loadtest.sim.qos.OperatorConstants;
import webtool.loadtest.sim.qos.metric.MonitorMetric;
import webtool.loadtest.sim.qos.view.OperatorBox;

/**
 * A view for editing monitor metrics.
 */
public class MonitorMetricView extends MetricView implements OperatorConstants
{
   private static final String STR_MONITOR_PARAMETERS = ResourceBundleManager.getString("monitor.parameters");

   private JComboBox monitorBox = new JComboBox();
   private JComboBox resultTypeBox = new JComboBox();
   private OperatorBox operatorBox = new OperatorBox();
   private NumberField thresholdFld;

   /**
    * Kept in a field so populateMonitorBox() can detach it and reattach it around refilling the
    * box.
    */
   private ItemListener monitorBoxListener;

   public MonitorMetricView(MonitorMetric metric, Branch parent)
   {
      super(metric, parent);

      init();
   }

   private void init()
   {
      setup();
      GridBagLayout monitorLayout = new GridBagLayout();
      GridBagConstraints monitorConstraints = new GridBagConstraints();
      monitorConstraints.insets.top = 4;
      monitorConstraints.insets.bottom = 6;
      monitorConstraints.insets.left = 0;
      monitorConstraints.insets.right = 0;

      monitorConstraints.gridx = 0;
      monitorConstraints.gridy = 0;
      monitorConstraints.anchor = GridBagConstraints.WEST;

      JPanel monitorPanel = new JPanel();
      monitorPanel.setLayout(monitorLayout);

      monitorBoxListener = new ItemListener()
      {
         @Override
         public void itemStateChanged(ItemEvent e)
         {
            apply();
         }
      };
      monitorBox.addItemListener(monitorBoxListener);
      // The listener was just added, but populateMonitorBox() removes it during the fill, so no
      // apply() runs while resultTypeBox and thresholdFld are still unset.
      populateMonitorBox();
      monitorLayout.setConstraints(monitorBox, monitorConstraints);
      monitorPanel.add(monitorBox, monitorConstraints);
      // Each later widget goes one grid column to the right with a 4-pixel left gap; the first
      // widget keeps a gap of 0.
      monitorConstraints.gridx++;
      monitorConstraints.insets.left = 4;

      initResultTypeBox();
      monitorLayout.setConstraints(resultTypeBox, monitorConstraints);
      monitorPanel.add(resultTypeBox, monitorConstraints);
      monitorConstraints.gridx++;

      initOperatorBox();
      monitorLayout.setConstraints(operatorBox, monitorConstraints);
      monitorPanel.add(operatorBox, monitorConstraints);

      monitorConstraints.gridx++;

      thresholdFld = new NumberField(metric().getThreshold());
      // Sized like the operator box so both controls share the same dimensions in the row.
      thresholdFld.setPreferredSize(operatorBox.getPreferredSize());
      thresholdFld.addCustomListener(new ActionListener()
      {
         @Override
         public void actionPerformed(ActionEvent e)
         {
            apply();
         }
      });
      monitorLayout.setConstraints(thresholdFld, monitorConstraints);
      monitorPanel.add(thresholdFld, monitorConstraints);

      // The inherited constraints move to a fresh row spanning all remaining columns for the
      // parameter panel.
      c.gridx = 0;
      c.gridy++;
      c.weighty = 0;
      c.insets.left = 0;
      c.gridwidth = GridBagConstraints.REMAINDER;

      monitorConstraints.gridx = 0;
      monitorConstraints.gridy = 0;
      monitorConstraints.weightx = 1;
      monitorConstraints.insets.left = 0;
      // monitorLayout is also installed on paramPanel, so the one GridBagLayout holds constraints
      // for components of both panels.
      paramPanel.setLayout(monitorLayout);
      addPopupListenerToComponent(paramPanel);
      paramPanel.setBorder(new TitledBorder(STR_MONITOR_PARAMETERS));
      monitorConstraints.insets.left = 4;
      SwingUtil.addComponent(paramPanel, monitorPanel, monitorLayout, monitorConstraints, 1, 0, 1, 1);

      layout.setConstraints(paramPanel, c);
      add(paramPanel, c);

      addNotesComponents(layout, c);

      // Writes the initial widget state into the metric, for example the placeholder ID when no
      // counters were found.
      apply();
   }

   private void initResultTypeBox()
   {
      resultTypeBox.addItem(ResourceBundleManager.getString("avg"));
      resultTypeBox.addItem(ResourceBundleManager.getString("min"));
      resultTypeBox.addItem(ResourceBundleManager.getString("max"));
      // The stored result type is used directly as the index, so it must be 0 (avg), 1 (min) or 2
      // (max) to match the order the items were added. An out-of-range value makes
      // setSelectedIndex throw.
      resultTypeBox.setSelectedIndex(metric().getResultType());
      // Attached only after the initial selection, so setting it up does not call apply() before
      // thresholdFld exists.
      resultTypeBox.addActionListener(new ActionListener()
      {
         @Override
         public void actionPerformed(ActionEvent e)
         {
            apply();
         }
      });
   }

   private void initOperatorBox()
   {
      operatorBox.setSelectedItem(metric().getOperator());
      // Attached after the initial selection for the same reason: apply() reads thresholdFld,
      // which is not yet created here.
      operatorBox.addActionListener(new ActionListener()
      {
         @Override
         public void actionPerformed(ActionEvent e)
         {
            apply();
         }
      });
   }

   private void populateMonitorBox()
   {
      // The listener is detached while the box is cleared and refilled. Removing and adding items
      // fires selection events, and apply() would then write an intermediate item into the
      // metric's monitor ID before the stored one is reselected.
      monitorBox.removeItemListener(monitorBoxListener);
      monitorBox.removeAllItems();
      if (!isReporting())
      {
         MonitorContainer monitorContainer = SimulatorConfiguration.getCurrentConfiguration().getMonitorContainer();
         Iterator monitors = monitorContainer.getMonitors();
         while (monitors.hasNext())
         {
            Monitor monitor = (Monitor)monitors.next();

            // A monitor in state 0 makes MonitorUtil verify the whole container before that
            // monitor's availability is read. This repeats for each such monitor in the loop.
            if (monitor.getState() == 0)
            {
               MonitorUtil.verifyMonitorsCmd(monitorContainer);
            }
            // Only available monitors contribute, one entry per counter, listed by counter title,
            // which is the value apply() stores as the monitor ID.
            if (monitor.isAvailable())
            {
               Iterator counters = monitor.getCounters();
               while (counters.hasNext())
               {
                  Counter counter = (Counter)counters.next();
                  String monitorID = counter.getTitle();
                  monitorBox.addItem(monitorID);
               }
            }
         }
         // With no counters at all, the placeholder is both listed and written into the metric, so
         // the selection below matches an item.
         if (monitorBox.getItemCount() == 0)
         {
            monitorBox.addItem(MonitorMetric.NONE_AVAILABLE);
            metric().setMonitorID(MonitorMetric.NONE_AVAILABLE);
         }
      }
      else
      {
         // When reporting only, show only the selected ID.
         monitorBox.addItem(metric().getMonitorID());
      }
      // On a non-editable box, an ID that is not among the items leaves the current selection, the
      // first item added, in place.
      monitorBox.setSelectedItem(metric().getMonitorID());
      monitorBox.addItemListener(monitorBoxListener);
   }

   public String canApply()
   {
      return null;
   }

   @Override
   public void apply()
   {
      // Copies every field, not only the one that changed; the casts rely on the monitor and
      // operator boxes holding strings.
      metric.setName(nameFld.getText());
      metric.setNotes(notesArea.getText());
      metric().setMonitorID((String)monitorBox.getSelectedItem());
      metric().setOperator((String)operatorBox.getSelectedItem());
      metric().setThreshold(thresholdFld.getValue());
      metric().setResultType(resultTypeBox.getSelectedIndex());
      setToolTipText();
   }

   public void refresh()
   {
      populateMonitorBox();
   }

   protected String generateToolTipText()
   {
      return metric.getDescription();
   }

   @Override
   public void setEnabled(boolean b)
   {
      // The view stays disabled whenever the metric cannot be removed, whatever is requested; each
      // child widget then follows the resulting state.
      super.setEnabled(b && metric.canRemove());
      monitorBox.setEnabled(isEnabled());
      resultTypeBox.setEnabled(isEnabled());
      operatorBox.setEnabled(isEnabled());
      thresholdFld.setEnabled(isEnabled());
   }

   /**
    * Narrows the inherited metric field, which the constructor filled with a MonitorMetric.
    */
   private MonitorMetric metric()
   {
      return (MonitorMetric)metric;
   }
}
