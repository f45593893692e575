/*
 * Shows a metric state whose underlying metric could not be resolved. A warning label with an icon
 * sits at the top, and below it a scrollable two-column property/value table lists the name,
 * status, summary, details, description and notes. The label text depends on whether the wrapped
 * metric is a CustomMetric.
 */
package webtool.loadtest.sim.qos.metric.view;

import com.ellelia.simulator.qos.QOSMetric;
import com.ellelia.simulator.qos.view.MetricView;
import com.ellelia.simulator.view.ResourceBundleManager;

import java.awt.BorderLayout;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableModel;

import webtool.app.WebtoolApp;
import webtool.loadtest.sim.qos.metric.CustomMetric;
import webtool.loadtest.sim.qos.metric.QOSMetricState;

public class QOSMetricStateView extends MetricView
{
   private static final String STR_PROPERTY = ResourceBundleManager.getString("property");
   private static final String STR_VALUE = ResourceBundleManager.getString("value");
   private static final String STR_NAME = ResourceBundleManager.getString("name");
   private static final String STR_STATUS = ResourceBundleManager.getString("status");
   private static final String STR_SUMMARY = ResourceBundleManager.getString("summary");
   private static final String STR_DETAILS = ResourceBundleManager.getString("details");
   private static final String STR_DESCRIPTION = ResourceBundleManager.getString("description");
   private static final String STR_NOTES = ResourceBundleManager.getString("notes");

   private static final String STR_REF_METRIC_NOT_FOUND = ResourceBundleManager.getString("reference.metric.not.found");
   private static final String STR_METRIC_SCRIPT_NOT_FOUND = ResourceBundleManager.getString("metric.script.not.found");
   private static final String STR_EMPTY = ResourceBundleManager.getString("empty2");

   public QOSMetricStateView(QOSMetricState metric)
   {
      // The state object serves as both the metric and its parent branch.
      super(metric, metric);

      init();
   }

   private void init()
   {
      metric.getName();
      metric.getStatus();
      metric.getSummary();
      metric.getDetails();
      metric.getDescription();
      metric.getNotes();

      Object[] colNames = new Object[] { STR_PROPERTY, STR_VALUE };
      // Text values go through formatValue(), so blank entries show the empty marker; the status
      // is placed as returned.
      Object[][] colValues = new Object[][] {
         { STR_NAME, formatValue(metric.getName()) },
         { STR_STATUS, metric.getStatus() },
         { STR_SUMMARY, formatValue(metric.getSummary()) },
         { STR_DETAILS, formatValue(metric.getDetails()) },
         { STR_DESCRIPTION, formatValue(metric.getDescription()) },
         { STR_NOTES, formatValue(metric.getNotes()) },
         };

      DefaultTableModel model = new DefaultTableModel(colValues, colNames);
      JTable table = new JTable(model);
      // Column headers cannot be dragged to swap the property and value columns.
      table.getTableHeader().setReorderingAllowed(false);
      JScrollPane scroll = new JScrollPane(table);
      setLayout(new BorderLayout());

      final String NL_ICON_NAME = "fatalError";
      Icon warningIcon = WebtoolApp.getApp().getIcon(NL_ICON_NAME);
      // getStateMetric() belongs to QOSMetricState, so the inherited field is cast to reach it.
      QOSMetric stateMetric = ((QOSMetricState)metric).getStateMetric();
      JLabel message = new JLabel(STR_REF_METRIC_NOT_FOUND);
      // A CustomMetric gets the script-not-found text; any other metric keeps the
      // reference-not-found text.
      if (stateMetric instanceof CustomMetric)
      {
         message = new JLabel(STR_METRIC_SCRIPT_NOT_FOUND);
      }

      // The same icon and 5-pixel padding apply whichever text was chosen.
      message.setIcon(warningIcon);
      message.setBorder(new EmptyBorder(5, 5, 5, 5));
      add(message, BorderLayout.NORTH);
      add(scroll, BorderLayout.CENTER);
   }

   /**
    * Replaces null or a zero-length string with the localized empty marker. Any other text,
    * including text that is only spaces, is returned unchanged, so " " stays " ".
    */
   public String formatValue(String value)
   {
      if (value == null || (value != null && value.length() == 0))
      {
         value = STR_EMPTY;
      }
      return value;
   }

   public String canApply()
   {
      return null;
   }
}
