/*
 * Edits a PercentileMetric through a titled parameter panel that holds a whole-number percentile
 * field limited to 1–100 and an execution-time limit field from 0 upward. The panel is placed on a
 * new full-width row of the inherited layout, before the notes area. apply() first lets the
 * superclass store its part, then converts the percentage to a fraction, stores the time limit and
 * refreshes the HTML tooltip.
 */
package webtool.loadtest.sim.qos.metric.view;

import com.ellelia.gui.WholeNumberField;
import com.ellelia.simulator.view.ResourceBundleManager;
import com.ellelia.util.Branch;
import com.ellelia.xml.XMLUtil;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import webtool.loadtest.sim.qos.metric.PercentileMetric;

public class PercentileMetricView extends FilterableMetricView
{
   private static final String STR_PERCENTILE_PARAMETERS = ResourceBundleManager.getString("percentile.parameters");
   private static final String STR_PERCENTILE = ResourceBundleManager.getString("percentile2");
   private static final String STR_EXECUTION_TIME = ResourceBundleManager.getString("execution.time2");
   private static final String STR_MS_OR_LESS = ResourceBundleManager.getString("ms.or.less");

   private WholeNumberField percentile;
   private WholeNumberField exeTime;

   public PercentileMetricView(PercentileMetric metric, Branch parent)
   {
      super(metric, parent);
      this.metric = metric;
      init();
   }

   private void init()
   {
      setup();

      JComponent configComp = getConfigComponent();

      c.insets.left = 0;
      c.gridx = 0;
      c.gridy++;
      // 0 is the value of GridBagConstraints.REMAINDER, so the parameter panel spans the rest of
      // the row.
      c.gridwidth = 0;

      add(configComp, c);
      addNotesComponents((GridBagLayout)getLayout(), c);
      endSetup();
      apply();
   }

   private JComponent getConfigComponent()
   {
      paramPanel.setLayout(new GridBagLayout());
      paramPanel.setBorder(new TitledBorder(STR_PERCENTILE_PARAMETERS));
      JComponent paramComp = getParameterComponent();

      GridBagConstraints c = new GridBagConstraints();
      c.anchor = GridBagConstraints.LINE_START;
      c.insets.top = 3;
      c.insets.bottom = 8;
      c.weightx = 1;
      c.gridx = 0;
      c.gridy = 0;

      paramPanel.add(paramComp, c);
      // The number fields get no listeners of their own, so an edit reaches the metric through
      // apply(), which also runs whenever the pointer enters the parameter panel.
      paramPanel.addMouseListener(new MouseAdapter()
      {
         @Override
         public void mouseEntered(MouseEvent e)
         {
            apply();
         }

      });

      return paramPanel;
   }

   private JComponent getParameterComponent()
   {
      JPanel comp = new JPanel(new GridBagLayout());

      int pctl = metric().getPercentilePercent();
      percentile = new WholeNumberField(pctl, 1, 100, null);
      // Borrows a default combo box's preferred size so the field matches the height of a combo
      // box.
      percentile.setPreferredSize(new JComboBox().getPreferredSize());

      // The label placed after this field reads as a millisecond bound; the field accepts any
      // non-negative int and is seven columns wide.
      exeTime = new WholeNumberField(metric().getExeTimeLimit(), 0, Integer.MAX_VALUE, null);
      exeTime.setColumns(7);
      exeTime.setPreferredSize(new JComboBox().getPreferredSize());

      GridBagConstraints c = new GridBagConstraints();
      c.gridx = 0;
      c.gridy = 0;
      c.insets.top = 5;
      c.insets.bottom = 5;
      c.insets.left = 4;
      c.insets.right = 2;

      comp.add(new JLabel(STR_PERCENTILE), c);
      c.gridx++;
      c.insets.right = 0;
      comp.add(percentile, c);
      c.gridx++;
      comp.add(new JLabel("%"), c);

      c.gridx++;
      // A 25-pixel left gap separates the execution-time group from the percentile group in the
      // same row.
      c.insets.left = 25;
      c.insets.right = 2;
      comp.add(new JLabel(STR_EXECUTION_TIME), c);
      c.gridx++;
      c.insets.left = 4;
      c.insets.right = 0;
      comp.add(exeTime, c);
      c.gridx++;
      comp.add(new JLabel(STR_MS_OR_LESS), c);

      return comp;
   }

   protected String generateToolTipText()
   {
      String tip = "<html><b>&nbsp;";
      // The description passes through XMLUtil.toXML before it goes inside the bold HTML run, and
      // generateFilterTip() then appends the filter part.
      tip += XMLUtil.toXML(metric.getDescription(), false) + "&nbsp;" + "</b>";
      tip += generateFilterTip();
      tip += "</html>";

      return tip;
   }

   public String canApply()
   {
      return null;
   }

   @Override
   public void apply()
   {
      super.apply();

      // The field holds a percent and the metric a fraction, so 95 becomes 95 / 100.0 = 0.95.
      metric().setPercentile(percentile.getValue() / 100.0);
      metric().setExeTimeLimit(exeTime.getValue());
      setToolTipText();
   }

   @Override
   public void setEnabled(boolean enabled)
   {
      // The view stays disabled when the metric cannot be removed; both number fields follow the
      // resulting state.
      super.setEnabled(enabled && metric.canRemove());

      percentile.setEnabled(isEnabled());
      exeTime.setEnabled(isEnabled());
   }

   private PercentileMetric metric()
   {
      return (PercentileMetric)metric;
   }
}
