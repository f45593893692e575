package webtool.monkey;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.form.Form;
import webtool.form.FormTester;
import webtool.form.gui.FormUser;
import webtool.gui.WebtoolConsole;
import webtool.monkey.gui.MonkeyFormDialog;
import webtool.path.BrowserItem;
import webtool.site.StaticItem;

/**
 * A Monkey choice that submits a form, either with a test picked from the
 * known tests, random input, or the test of a browser item.
 */
public class MonkeyFormChoice implements MonkeyChoice {
  StaticItem origin;
  protected Form form;
  private MonkeyForm monkeyForm;
  private BrowserItem bi = null;

  /**
   * Exactly one of monkeyForm and bi is set: this constructor sets monkeyForm, the other sets bi.
   */
  MonkeyFormChoice(MonkeySession session, StaticItem origin, MonkeyForm mf, Form f) {
    this.origin = origin;
    this.monkeyForm = mf;
    this.form = f;
    bi = null;
  }

  MonkeyFormChoice(MonkeySession session, StaticItem origin, BrowserItem bi, Form f) {
    this.origin = origin;
    monkeyForm = null;
    this.form = f;
    this.bi = bi;
  }

  public boolean hasTests() {
    if (bi != null) {
      return true;
    }

    if (monkeyForm != null && monkeyForm.getNumTests() > 0) {
      return true;
    }
    
    if (form.getNumTests() > 0) {
      return true;
    }
    
    return false;
  }

  private FormTester getRandomTest() {
    // Requires monkeyForm to be set. pickTest calls this only when bi is null.
    int ct1 = monkeyForm.getNumTests();
    int nTests = ct1 + form.getNumTests();

    if (nTests == 0) {
      return null;
    }

    // Math.random is in [0,1), so testId falls in 0..nTests-1. For example, with 2 monkey tests
    // and 3 form tests, testId 3 selects form test 1.
    int testId = (int) ((nTests) * Math.random());
    if (testId == nTests) {
      testId = 0;
    }

    if (testId < ct1) {
      return monkeyForm.getTestAt(testId);
    }

    testId -= ct1;
    return form.getFormTest(testId);
  }

  public String displayString() {
    return WebtoolConstants.get("form.compound", form.getName()); 
  }

  public boolean isDynamic() {
    return true;
  }

  public boolean matches(MonkeyChoice c) {
    if (!(c instanceof MonkeyFormChoice)) {
      return false;
    }
    
    MonkeyFormChoice choice = (MonkeyFormChoice) c;
    // Browser items are compared by identity.
    if (bi != choice.bi) {
      return false;
    }
    
    if (choice.monkeyForm == null) {
      if (monkeyForm == null) {
        return true;
      }
      
      return false;
    }
    if (monkeyForm == null) {
      return false;
    }

    // The signatures are matched using this choice's origin.
    return choice.monkeyForm.getSignature().matches(monkeyForm.getSignature(), origin);
  }

  public String toString() {
    return displayString();
  }

  /**
   * The idea of train() is that the user should train Monkey,
   * if necessary.  First, it brings up a dialog.  Then the
   * caller can pick a test to run.
   */
  public MonkeyTest train(final MonkeySession session) {
    // No dialog is shown for browser-item choices or for forms the user chose to skip.
    if (this.monkeyForm == null || monkeyForm.automaticTestsOnly()) {
      return null;
    }

    WebtoolConsole console = WebtoolApp.getWebtoolApp().getWebtoolConsole();

    FormUser formUser = new FormUser() {
      public void addFormToSkip(Form f) {
        monkeyForm.skip = true;
      }

      public void setSkipAllForms() {
        session.requestStop();
        // Skipping all forms stops both this session and the manager's manager.
        session.manager.manager.requestStop();
      }
    };

    long start = System.currentTimeMillis();
    MonkeyFormDialog mfd = new MonkeyFormDialog(console, formUser, session, monkeyForm, this.origin, this.form);
    mfd.setVisible(true);

    // the time spent in the dialog does not count for the session
    long time = System.currentTimeMillis() - start;
    // Moving startTime forward leaves the dialog time out of the session's elapsed time.
    session.startTime += time;

    if (mfd.isOk()) {
      return mfd.getNewTest();
    }

    // A dialog that was not confirmed can still enable random input for later picks.
    if (mfd.getAllowRandomInput()) {
      monkeyForm.setAllowRandomInput(true);
    }

    return null;
  }

  /** 
   * Picks a test to run on this form.
   */
  FormTester pickTest(MonkeySession session) {
    // Choices accumulated in the browser
    if (bi != null) {
      MonkeyTest test = bi.getTest();
      return test;
    }

    // Choices based on our list of pending test-cases
    boolean useRandom = false;

    // Random input is used only when allowed. With no tests at all it is always used; otherwise it
    // is picked half the time.
    if (monkeyForm.getAllowRandomInput()) {
      if (monkeyForm.getNumTests() == 0 && form.getNumTests() == 0) {
        useRandom = true;
      } else {
        useRandom = (Math.random() < 0.5);
      }
    }

    if (useRandom) {
      MonkeyInputVisitor miv = new MonkeyInputVisitor(session.profile);
      return miv.createRandomTest(session, origin, monkeyForm, form); 
    } else {
      FormTester test = getRandomTest();

      if (test != null) {
        return test;
      }
    }

    // This is reached when random input was not chosen and no test exists.
    return null;
  }

  public BrowserItem getBrowserItem() {
    return bi;
  }
}
