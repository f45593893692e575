/*
 * Swing panel for choosing how a suite's setup and teardown tests run: per virtual user, per
 * machine or per load test. The constructor reads the suite's SetupTeardownOptions once,
 * preselects the matching radio button and lays out each button with its description. apply writes
 * the chosen button back as execution type 0, 1 or 2. The options object changes only when apply
 * is called. The JUnit-suffixed getters expose button state to tests.
 */
package webtool.loadtest.sim.component.soatest.view;

import com.ellelia.simulator.view.ApplyableView;
import com.ellelia.simulator.view.ResourceBundleManager;
import com.ellelia.util.AppLogger;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import webtool.test.SetupTeardownOptions;
import webtool.test.TestSuite;

public class SetupTeardownOptionsView extends ApplyableView
{
   private static final String STR_RUN_PER_VIRTUAL_USER             = ResourceBundleManager.getString("run.per.virtual.user");
   private static final String STR_RUN_PER_MACHINE                  = ResourceBundleManager.getString("run.per.machine");
   private static final String STR_RUN_PER_LOAD_TEST                = ResourceBundleManager.getString("run.per.load.test");
   private static final String STR_RUN_PER_VIRTUAL_USER_DESCRIPTION = ResourceBundleManager.getString("run.per.virtual.user.description");
   private static final String STR_RUN_PER_MACHINE_DESCRIPTION      = ResourceBundleManager.getString("run.per.machine.description");
   private static final String STR_RUN_PER_LOAD_TEST_DESCRIPTION    = ResourceBundleManager.getString("run.per.load.test.description");
   private static final String STR_SETUP_TEARDOWN_TEST_EXECUTION_MODE = 
      ResourceBundleManager.getString("setup.teardown.test.execution.mode");
   
   /**
    * Prepended to each description label so the text sits indented beneath its radio button.
    */
   private final static String NL_SPACER = "             ";
   
   private SetupTeardownOptions options;
   private JRadioButton runPerVirtualUserButton;
   private JLabel runPerVirtualUserDescription;
   private JRadioButton runPerMachineButton;
   private JLabel runPerMachineDescription;
   private JRadioButton runPerLoadTestButton;
   private JLabel runPerLoadTestDescription;

   public SetupTeardownOptionsView(TestSuite suite)
   {
      super(new BorderLayout());
      options = suite.getSetupTeardownOptions();
      
      runPerVirtualUserButton = new JRadioButton(STR_RUN_PER_VIRTUAL_USER);
      runPerMachineButton = new JRadioButton(STR_RUN_PER_MACHINE);
      runPerLoadTestButton = new JRadioButton(STR_RUN_PER_LOAD_TEST);

      // The group makes the three buttons mutually exclusive, so at most one can be selected.
      ButtonGroup group = new ButtonGroup();
      group.add(runPerVirtualUserButton);
      group.add(runPerMachineButton);
      group.add(runPerLoadTestButton);
      // execution types: 0 = per virtual user, 1 = per machine, 2 = per load test
      if (options.getExecutionType() == 0)
         runPerVirtualUserButton.setSelected(true);
      else if (options.getExecutionType() == 1)
         runPerMachineButton.setSelected(true);
      else if (options.getExecutionType() == 2)
         runPerLoadTestButton.setSelected(true);
      else
      {
         // Any stored value outside 0 to 2 is logged through the firewall logger and the view
         // falls back to per virtual user; the fallback reaches the options only if apply is later
         // called.
         AppLogger.firewall("Unexpected selection!");
         runPerVirtualUserButton.setSelected(true);
      }
      
      // getExecutionPanel assigns the three description label fields, so they stay null until this
      // call.
      add(getExecutionPanel());
   }

   private JPanel getExecutionPanel()
   {
      JPanel executionPanel = new JPanel();
      // PAGE_AXIS stacks components top to bottom: button, its description, a 10-pixel strut, then
      // the next pair.
      executionPanel.setLayout(new BoxLayout(executionPanel, BoxLayout.PAGE_AXIS));
      executionPanel.setBorder(BorderFactory.createTitledBorder(STR_SETUP_TEARDOWN_TEST_EXECUTION_MODE));

      executionPanel.add(runPerVirtualUserButton);
      runPerVirtualUserDescription = new JLabel(NL_SPACER + STR_RUN_PER_VIRTUAL_USER_DESCRIPTION);
      executionPanel.add(runPerVirtualUserDescription);

      executionPanel.add(Box.createVerticalStrut(10));
      
      executionPanel.add(runPerMachineButton);
      runPerMachineDescription = new JLabel(NL_SPACER + STR_RUN_PER_MACHINE_DESCRIPTION);
      executionPanel.add(runPerMachineDescription);

      executionPanel.add(Box.createVerticalStrut(10));

      executionPanel.add(runPerLoadTestButton);
      runPerLoadTestDescription = new JLabel(NL_SPACER + STR_RUN_PER_LOAD_TEST_DESCRIPTION);
      executionPanel.add(runPerLoadTestDescription);
      
      return executionPanel;
   }

   @Override
   public String canApply()
   {
      // Always null; this view validates nothing before apply.
      return null;
   }

   @Override
   public void apply()
   {
      // Uses the same mapping as the constructor: virtual user 0, machine 1, load test 2. Because
      // the constructor always selects a button, the final branch runs only if the group's
      // selection is cleared elsewhere, and the options are then left unchanged.
      if (runPerVirtualUserButton.isSelected())
         options.setExecutionType(0);
      else if (runPerMachineButton.isSelected())
         options.setExecutionType(1);
      else if (runPerLoadTestButton.isSelected())
         options.setExecutionType(2);
      else
         AppLogger.firewall("Nothing was selected!");
   }

   /**
    * This and the next two accessors report each button's current selection for use by tests.
    */
   public boolean isVirtualUserButtonSelectedJUnit()
   {
      return runPerVirtualUserButton.isSelected();
   }

   public boolean isMachineButtonSelectedJUnit()
   {
      return runPerMachineButton.isSelected();
   }

   public boolean isLoadTestButtonSelectedJUnit()
   {
      return runPerLoadTestButton.isSelected();
   }
}
