/*
 * Panel that shows the simulator's two stop sequences, normal and forced, as rows of a two-column
 * table: a description in the first column and a live control view in the second. The forced stop
 * control receives the normal stop control as its previous state view, and the normal stop is
 * shown as in progress from the start. A container at the top holds whichever sequence progress
 * panel is passed to setSequenceProgressView. done marks every row's control as finished. main
 * opens the panel in a frame without a simulator.
 */
package webtool.loadtest.sim.view.stop;

import com.ellelia.simulator.Simulator;
import com.ellelia.simulator.view.ApplyableView;
import com.ellelia.simulator.view.ResourceBundleManager;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableModel;

public class LoadTestStopSequenceView extends ApplyableView
{
   private static final String  STR_QUICK_STOP_DESCRIPTION =
      ResourceBundleManager.getString("quick.stop.description");
   private static final String  STR_FORCED_STOP_DESCRIPTION =
      ResourceBundleManager.getString("forced.stop.description");
   private static final String  STR_STOP_SEQUENCE         = ResourceBundleManager.getString("stop.sequence");
   private static final String  STR_STATUS                = ResourceBundleManager.getString("status");
   private static final String  STR_NORMAL_STOP           = ResourceBundleManager.getString("normal.stop");
   private static final String  STR_FORCED_STOP           = ResourceBundleManager.getString("forced.stop");

   protected JPanel             formalStopView;
   protected JPanel             quickStopView;
   protected JPanel             forcedStopView;
   protected JPanel             progressContainer;
   protected JPanel             sequenceProgressView;

   /**
    * Shared with each control view, which revalidates and repaints it when its state changes.
    */
   protected JTable             table;

   /**
    * May be null, as in main.
    */
   protected Simulator          sim;

   public LoadTestStopSequenceView(Simulator sim)
   {
      this.sim = sim;
      init();
   }

   protected void init()
   {
      setLayout(new BorderLayout());
      initProgress();
      initTable();
   }

   protected void initTable()
   {
      DefaultTableModel dm = new DefaultTableModel();

      table = new JTable(dm);
      table.getTableHeader().setReorderingAllowed(false);
      // Tall rows leave room for the component views drawn in the cells.
      table.setRowHeight(50);

      Object[] columns = {STR_STOP_SEQUENCE, STR_STATUS};

      //create Quick Stop row
      StopSequenceDescriptionView quick = new StopSequenceDescriptionView(
            STR_NORMAL_STOP, STR_QUICK_STOP_DESCRIPTION);
      StopSequenceControlView quickState = new StopSequenceControlView(null, table, this);

      //create Forced Stop row
      StopSequenceDescriptionView forced = new StopSequenceDescriptionView(STR_FORCED_STOP,
                                                                           STR_FORCED_STOP_DESCRIPTION);
      // Receives the normal stop control as the state that comes before it.
      StopSequenceControlView forcedState = new ForcedStopControlView(quickState, table, this);

      Object[][] data = {{quick, quickState},
                         {forced, forcedState}};
      
      dm.setDataVector(data, columns);

      // Swing renderers only paint cells, so the status column also gets an editor, which lets the
      // control view's button receive clicks.
      table.getColumn(STR_STOP_SEQUENCE).setCellRenderer(new StopSequenceDescriptionViewRenderer());
      table.getColumn(STR_STATUS).setCellRenderer(new StopSequenceControlViewRenderer());
      table.getColumn(STR_STATUS).setCellEditor(new StopSequenceControlViewEditor());

      // The normal stop is shown as in progress as soon as the view is built.
      quickState.showInProgress();

      JScrollPane scroll = new JScrollPane(table);
      this.add(scroll, BorderLayout.CENTER);
      setVisible(true);
   }
   
   protected void initProgress()
   {
      progressContainer = new JPanel(new BorderLayout());
      this.add(progressContainer, BorderLayout.NORTH);
   }
   
   public void setSequenceProgressView(JPanel newProgressView)
   {
      // Removes the previous panel first, so the container holds only one progress panel.
      if (sequenceProgressView != null)
      {
         progressContainer.remove(sequenceProgressView);
      }
      progressContainer.add(newProgressView, BorderLayout.CENTER);
      sequenceProgressView = newProgressView;
      
      // Revalidate and repaint are needed after swapping a child of a container that may already
      // be visible.
      progressContainer.revalidate();
      progressContainer.repaint();
   }
   
   public void done()
   {
     DefaultTableModel model = (DefaultTableModel)table.getModel();
     int rowCount = model.getRowCount();
     for (int i = 0; i < rowCount; i++)
     {
        // Column 1 holds the control views; the null check skips empty cells.
        StopSequenceControlView view = (StopSequenceControlView)model.getValueAt(i, 1);
        if (view != null)
        {
           view.showDone();
        }
     }
   }
   

   public Simulator getSimulator()
   {
      return sim;
   }

   public JTable getTable()
   {
      return table;
   }
   
   /**
    * @see com.ellelia.simulator.view.ApplyableView#canApply()
    */
   @Override
   public String canApply()
   {
      // Returns null unconditionally; apply does nothing.
      return null;
   }

   @Override
   public void apply()
   {
   }

   public static void main(String[] args)
   {
      try
      {
         // Uses the platform look and feel; any failure is ignored, and the default look and feel
         // stays.
         javax.swing.UIManager
               .setLookAndFeel(javax.swing.UIManager.getSystemLookAndFeelClassName());
      }
      catch (Throwable t)
      {}

      // Builds the view without a simulator, to show the layout on its own.
      LoadTestStopSequenceView ltStopView = new LoadTestStopSequenceView(null);
      String NL_FRAME = ltStopView.getClass().getName() + " test";
      JFrame frame = new JFrame(NL_FRAME);
      frame.getContentPane().add(ltStopView);

      frame.setSize(600, 500);
      frame.show();

      frame.addWindowListener(new WindowAdapter()
      {
         @Override
         public void windowClosing(WindowEvent e)
         {
            // Closing the test frame ends the process.
            System.exit(0);
         }
      });
   }

}
