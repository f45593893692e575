/*
 * Edits a ReferenceMetric that points at another metrics file. A file input control, seeded with
 * the current reference and offering the metric-file filter in its chooser, reports each text
 * change to selectionChanged(). That method applies the new location only when it opens with data
 * and differs from the current reference, and then lets the metric react through the parent panel.
 * apply() stores the location as a relative path built by the control.
 */
package webtool.loadtest.sim.qos.metric.view;

import com.ellelia.gui.ApplyableConfigurationPanel;
import com.ellelia.gui.TextFieldListener;
import com.ellelia.simulator.qos.view.MetricView;
import com.ellelia.simulator.view.ResourceBundleManager;
import com.ellelia.swing.BaseLocationChooser;
import com.ellelia.swing.DisableableTitledBorder;
import com.ellelia.swing.FileInputControl;
import com.ellelia.util.BaseLocation;
import com.ellelia.util.Branch;
import com.ellelia.util.Util;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.io.IOException;
import java.io.InputStream;

import webtool.environment.StaticVariableResolver;
import webtool.loadtest.sim.qos.QOSFileHandler;
import webtool.loadtest.sim.qos.metric.ReferenceMetric;

public class ReferenceMetricView extends MetricView
{
   private static final String STR_METRIC_REFERENCE = ResourceBundleManager.getString("metric.reference");
   private static final String STR_BROWSE_METRICS = ResourceBundleManager.getString("browse.for.metrics");

   private FileInputControl fileReferenceControl;

   public ReferenceMetricView(ReferenceMetric metric, Branch parent)
   {
      super(metric, parent);

      init();
   }

   private void init()
   {
      setup();

      // The anonymous subclass returns "qos" as its path and adds QOSFileHandler's metric filter
      // to every chooser it configures.
      fileReferenceControl = new FileInputControl(metric().getTheReference(), metric, STR_BROWSE_METRICS)
      {
         protected String getTCMPath()
         {
            return "qos";
         }

         protected void configureChooser(BaseLocationChooser chooser)
         {
            chooser.addChoosableFileFilter(QOSFileHandler.ALL_METRICS_FILTER);
         }
      };
      fileReferenceControl.setBorder(new DisableableTitledBorder(STR_METRIC_REFERENCE));
      // Every text change goes through selectionChanged(), which decides whether the new path is
      // applied.
      fileReferenceControl.addTextFieldListener(new TextFieldListener()
      {
         public void textChanged()
         {
            selectionChanged();
         }
      });

      c.gridx = 0;
      c.gridy++;
      c.insets = new Insets(0, 0, 0, 0);
      c.gridwidth = GridBagConstraints.REMAINDER;
      layout.setConstraints(fileReferenceControl, c);
      // The constraints were registered on the layout just before, so this plain add still places
      // the control on its own full-width row with zero insets.
      add(fileReferenceControl);

      addNotesComponents(layout, c);
      endSetup();
   }

   private void selectionChanged()
   {
      BaseLocation newFile = fileReferenceControl.getSelectedFile();
      if (newFile != null)
      {
         // If the file exists and is not the same as before, apply changes.
         try
         {
            InputStream stream = newFile.openInputStream();
            // A location counts as usable only when it opens and reports bytes available; an empty
            // file is closed and leaves the metric unchanged.
            if (stream != null && stream.available() > 0)
            {
               stream.close();
               BaseLocation currentFile = null;
               if (metric().getTheReference() != null)
               {
                  // The current reference is resolved to a BaseLocation through the static
                  // variable resolver so it can be compared with the chosen file.
                  currentFile = metric().getTheReference().getFile(StaticVariableResolver.getInstance());
               }
               // Choosing the file that is already referenced does not reapply or notify anything.
               if (!Util.equals(newFile, currentFile))
               {
                  apply();
                  // The metric is told about the change only when the parent is an
                  // ApplyableConfigurationPanel; with other parents the new value is just applied.
                  if (parent instanceof ApplyableConfigurationPanel)
                  {
                     metric().referenceChanged((ApplyableConfigurationPanel)parent);
                  }
               }
            }
            else if (stream != null)
            {
               stream.close();
            }
         }
         catch (IOException ex)
         {
            // Path is invalid; the selection is ignored.
         }
      }
   }

   public String canApply()
   {
      return null;
   }

   @Override
   public void apply()
   {
      super.apply();

      // Stores the location the control builds relative to its base, not the raw typed text.
      metric().setTheReference(fileReferenceControl.createRelativeLocation());
   }

   @Override
   public void setEnabled(boolean b)
   {
      // The view stays disabled when the metric cannot be removed; the file control follows the
      // resulting state.
      super.setEnabled(b && metric.canRemove());
      fileReferenceControl.setEnabled(isEnabled());
   }

   private ReferenceMetric metric()
   {
      return (ReferenceMetric)metric;
   }
}
