/*
 * Single terminal wizard step that creates a Java client stub for a test suite. The panel's apply
 * fills in the output directory and the stub name through the setters. execute then stops with an
 * error dialog if that path does not exist. Otherwise it strips the name and passes suite, name
 * and directory to the JavaStubCreator returned by getJavaStubCreator.
 */
package webtool.test.wizard;

import com.ellelia.app.App;
import com.ellelia.gui.TerminalWizardState;
import com.ellelia.gui.wizard.WizardContainer;
import com.ellelia.gui.wizard.WizardContainerFactory;
import com.ellelia.util.StringUtil;

import java.io.File;

import javax.swing.JOptionPane;

import webtool.test.JavaStubCreator;
import webtool.test.TestConstants;
import webtool.test.TestSuite;

public class JavaStubWizardState extends TerminalWizardState
{
  private static final String STR_NEW_JAVA_STUB =
    TestConstants.get("new.java.stub");

  private static final String STR_NEW_JAVA_STUB_DESC =
    TestConstants.get("new.java.stub.desc");

  private static final String STR_DIRECTORY_DOES_NOT_EXIST =
    TestConstants.get("directory.does.not.exist");

  private static final String STR_STUB_CREATION_FAILED =
    TestConstants.get("stub.creation.failed");

  private static final String NL_ICON =
    "TestClient";

  //
  // Private members.
  //
  private TestSuite test;

  private String outputDir;
  private String stubName;

  public JavaStubWizardState(TestSuite test)
  {
    super(STR_NEW_JAVA_STUB, STR_NEW_JAVA_STUB_DESC, NL_ICON);
    this.test = test;
  }

  public WizardContainer createContainer(WizardContainerFactory factory)
  {
    // The factory is not used; the panel is bound to this state so that its apply writes back
    // here.
    return new JavaStubWizardPanel(this);
  }

  public void execute()
  {
    if (!new File(this.outputDir).exists())
    {
      showError(STR_DIRECTORY_DOES_NOT_EXIST);
      // Returning here skips stub creation entirely, and the dialog is the only report of the
      // failure.
      return;
    }

    // Remove the spaces from the given stub name.
    this.stubName = StringUtil.smush(this.stubName);

    JavaStubCreator.getJavaStubCreator().createJavaStub(this.test, this.stubName, this.outputDir);
  }

  private void showError(String message)
  {
    JOptionPane.showMessageDialog(App.getAppConsole(), message,
                                  STR_STUB_CREATION_FAILED,
                                  JOptionPane.ERROR_MESSAGE);
  }

  public void setOutputDirectory(String outputDir)
  {
    this.outputDir = outputDir;
  }

  public void setStubName(String stubName)
  {
    this.stubName = stubName;
  }
}
