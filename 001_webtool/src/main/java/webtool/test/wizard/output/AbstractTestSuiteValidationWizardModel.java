package webtool.test.wizard.output;

import java.util.Vector;

public abstract class AbstractTestSuiteValidationWizardModel extends AbstractValidationWizardModel {

  private AbstractTestSuiteValidationWizardState _state;

  public AbstractTestSuiteValidationWizardModel(TestSuiteValidationWizardContext context) {
    super(context);

    Vector v = new Vector();
    // This must run before the add, or null would be the first state. createState runs from the
    // constructor, before subclass fields are initialized.
    initValidationWizardState();
    v.add(_state);

    // The wizard starts with this single first page.
    initialize(v);
  }

  /**
   * IS_A strategy: factory method that instantiates the first state of the wizard
   * which may, in turn, instantiate the remaining states.
   */
  protected void initValidationWizardState() {
    _state = createState(getContext());
  }

  /**
   * A "template" method for instantiating the first page of the wizard.
   */
  protected abstract AbstractTestSuiteValidationWizardState createState(AbstractValidationWizardContext context);

}
