/*
 * Adds an assertion to a tool test's XML assertion tool as an undoable application command, runs a
 * test to produce a regression diff, and checks whether a test refers to any data source.
 * CreateAssertor hands itself to App.doCommand from its constructor; execute and undo share the
 * newNode field to know what to revert. Tree selection changes are deferred to the Swing event
 * thread with invokeLater.
 */
package webtool.test.wizard.output;

import com.ellelia.app.App;
import com.ellelia.app.AppCommand;
import com.ellelia.data.DataSourceOwner;
import com.ellelia.data.DataSourceUtil;
import com.ellelia.gui.OutputMutableTreeNode;
import com.ellelia.gui.TreePanel;
import com.ellelia.tool.OutputProvider;
import com.ellelia.util.AppLogger;
import com.ellelia.util.BranchUtil;
import com.ellelia.util.Util;

import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.assertion.Assertion;
import webtool.diff.RegressionOptions;
import webtool.test.Test;
import webtool.test.TestExecutor;
import webtool.test.TestExecutorOptions;
import webtool.test.TestSuite;
import webtool.test.TestTreeNode;
import webtool.test.TestTreePanel;
import webtool.test.ToolTest;
import webtool.xml.assertion.XMLAssertionTool;

public class ParameterRegressionWizard {

  public static void createAssertor(Assertion assertion, ToolTestValidationWizardContext context) {
    new CreateAssertor(assertion, context);
  }

  /**
   * An IOException shows an error dialog and an interrupt is swallowed, so the caller gets no
   * signal of either outcome.
   */
  public static void createDiff(final Test test, RegressionOptions regOptions) {
    try {
      TestExecutor.run(test, test.findTestTreePanel(), new TestExecutorOptions(regOptions), null);
    } catch (IOException e) {
      AppLogger.showMessage(WebtoolConstants.get("error.running.test.compound", Util.getMessage(e)),
        JOptionPane.ERROR_MESSAGE);
    } catch (InterruptedException e) {
      // don't care if the thread is interrupted
    }

  }

  /**
   * Gathers readable and writable data source names, from the nearest DataSourceOwner branch for a
   * tool test or from the suite itself, and returns true at the first name that DataSourceUtil
   * reports as used.
   */
  public static boolean usesDataSource(Test test) {
    Vector vec = new Vector();
    if (test instanceof ToolTest) {
      DataSourceOwner owner = (DataSourceOwner) BranchUtil.getBranch(test, DataSourceOwner.class);
      vec.addAll(owner.getDataSourceNames(test));
      vec.addAll(owner.getWritableDataSourceNames());
    } else if (test instanceof TestSuite) {
      vec.addAll(((TestSuite) test).getDataSourceNames(test));
      vec.addAll(((TestSuite) test).getWritableDataSourceNames());
    } else {
      // Tests that are neither tool tests nor suites are treated as using no data source.
      return false;
    }
    for (Iterator itr = vec.iterator(); itr.hasNext();) {
      if (DataSourceUtil.usesDataSource((String) itr.next(), test)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Undoable command; newNode is set only when execute had to create the assertion tool.
   */
  static class CreateAssertor implements AppCommand {
    ToolTest toolTest;
    private Assertion assertion;

    OutputMutableTreeNode newNode;

    public CreateAssertor(Assertion assertion, ToolTestValidationWizardContext context) {
      this.toolTest = context.getToolTest();
      this.assertion = assertion;
      // Registration happens in the constructor, so constructing the command is what applies it.
      App.getApp().doCommand(this);
    }

    public void execute() {
      XMLAssertionTool assertor = AddXMLAssertorUtil.getXMLAssertionTool(toolTest.getTool());

      // No assertion tool yet: a new one is added as an output of the tool and its node is
      // selected once the tree has been updated.
      if (assertor == null) {
        assertor = new XMLAssertionTool();
        TestTreeNode node = toolTest.getNode();
        newNode = node.addNewOutput((OutputProvider) toolTest.getTool(), assertor);
        SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            TreePanel panel = toolTest.findTestTreePanel();
            if (panel != null) {
              panel.getTree().setSelectionPath(new TreePath(newNode.getPath()));
            } else {
              AppLogger.firewall("Could not retrieve test tree panel");
            }
          }
        });
      } else {
        // Existing tool: select the first XMLAssertionTool under the test's node instead.
        SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            TreePanel panel = toolTest.findTestTreePanel();
            if (panel != null) {
              panel.getTree().setSelectionPath(new TreePath(toolTest.getNode().getFirst(XMLAssertionTool.class).getPath()));
            } else {
              AppLogger.firewall("Could not retrieve test tree panel");
            }
          }
        });
      }
      // Runs after both branches, so the assertion lands in whichever tool was found or created.
      assertor.addAssertion(assertion);
    }

    public void undo(Object arg) {
      TestTreePanel panel = toolTest.findTestTreePanel();
      if (panel != null) {
        Test topTest = panel.getTest();
        // Closes the open configuration of the panel's top-level test before the tree is changed.
        WebtoolApp.getWebtoolApp().getWebtoolConsole().closeConfiguration(topTest);
      }
      // If execute created the tool, deleting its node removes the assertion with it; otherwise
      // only the assertion is removed from the existing tool.
      if (newNode != null) {
        newNode.delete();
      } else {
        AddXMLAssertorUtil.getXMLAssertionTool(toolTest.getTool()).removeAssertion(assertion);
      }
      // Afterwards the tool test's own node is selected.
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          TreePanel panel = toolTest.findTestTreePanel();
          if (panel != null) {
            panel.getTree().setSelectionPath(new TreePath(toolTest.getNode().getPath()));
          }
        }
      });
    }
  }

}
