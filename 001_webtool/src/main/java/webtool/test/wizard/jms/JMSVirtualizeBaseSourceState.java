/*
 * Common base for the JMS virtualize source steps. It fixes the name, icon and help id, and
 * creates one ImportFromJMSVirtualizeOptions per step, which subclasses reach through
 * getJMSOptions. Subclasses supply the description and navigation.
 */
package webtool.test.wizard.jms;

import com.ellelia.gui.WizardModelState;

import java.util.Arrays;
import java.util.List;

import webtool.test.wizard.TestSuiteWizardModel;

/**
 * Create test suite wizard, select option, JMS (Java Message Service)
 */
public abstract class JMSVirtualizeBaseSourceState extends WizardModelState
{
  private static final String NL_ICON_NAME = "MonitorJMS";
  private static final String NL_NAME = "JMS (Java Message Service)";

  /**
   * Final and set in the constructor, so getJMSOptions never returns null.
   */
  private final ImportFromJMSVirtualizeOptions options;

  protected JMSVirtualizeBaseSourceState(TestSuiteWizardModel model, WizardModelState previousState)
  {
    super(previousState);
    setWizardModel(model);
    setIconName(NL_ICON_NAME);
    options = new ImportFromJMSVirtualizeOptions();
  }

  /**
   * Final, so every subclass shows the same name.
   */
  @Override
  public final String getName()
  {
    return NL_NAME;
  }

  public abstract String getDescription();

  @Override
  public abstract WizardModelState getNext();

  @Override
  public abstract boolean hasNext();

  public final ImportFromJMSVirtualizeOptions getJMSOptions()
  {
    return options;
  }

  public final String getHelpContextId()
  {
    return "soatest_jms_tests_context_id"; //$NON-NLS-1$
  }

  public List<String> getFeatureSet()
  {
    return Arrays.asList("virt");
  }
}
