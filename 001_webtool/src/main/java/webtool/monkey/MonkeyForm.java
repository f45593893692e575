package webtool.monkey;

import com.ellelia.util.Branch;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import webtool.form.Form;
import webtool.form.FormSignature;
import webtool.site.StaticItem;

/**
 * A form as seen by Monkey: the form's signature, whether random input
 * is allowed, and the tests recorded for it.
 */
public class MonkeyForm {
  /**
   * Current version of this class, for serialization.
   */
  private static final int version = 6;

  /**
   * The tests recorded for this form.
   */
  private Vector tests;

  /**
   * Whether random input may be used to fill this form.
   */
  boolean allowRandomInput;

  /**
   * The signature of the form, from which the input names are
   * derived.
   */
  FormSignature signature;

  /**
   * If we're told to automatically skip form dialogs, we will
   * then skip it.
   */
  transient boolean skip = false;

  /**
   * Constructs an empty form.  Used as part of initialization
   * from serialization. 
   */
  public MonkeyForm() {
    // signature stays null until readExternal sets it.
    this.tests = new Vector();
    allowRandomInput = false;
  }

  /**
   * Constructs a new form based on a <code>Form</code>.
   * @param form  The <code>Form</code> from which this monkey form
   *              is to be created.
   */
  public MonkeyForm(Form form) {
    tests = new Vector();
    allowRandomInput = form.getAllowRandomInput();
    signature = form.getSignature();
  }

  /**
   * Writes this form to the given output stream.
   * @param out the stream to write to
   * @param dontWriteVersion true to omit the version byte
   */
  public void writeExternal(SerializationOutput out, boolean dontWriteVersion) throws IOException {
    // A form written without the version byte must be read with dontHandleVersion true, which
    // assumes the current version 6.
    if (!dontWriteVersion) {
      out.writeByteVersion(version);
    }

    // The field order must match readExternal for versions 5 and 6: signature, random-input flag,
    // test count, then the tests.
    signature.writeOn(out);
    out.writeBoolean(allowRandomInput, "allowRandomInput");

    out.writeInt(tests.size(), "testsSize");
    Iterator it = tests.iterator();
    while (it.hasNext()) {
      MonkeyTest test = (MonkeyTest) it.next();
      test.writeOn(out);
    }
  }

  public void writeOn(SerializationOutput out, boolean dontWriteVersion) throws IOException {
    out.startClass(this);
    writeExternal(out, dontWriteVersion);
    out.endClass();
  }

  /**
   * Reads the contents of this form.  This is called from
   * <code>readFrom()</code> and is thus wrapped by <code>startClass()</code> and
   * <code>endClass()</code>.
   */
  public void readExternal(SerializationInput in, boolean dontHandleVersion, Branch proj) throws IOException, ClassNotFoundException {
    int version;

    // Without a version byte there is nothing to read, so the current version is assumed.
    if (dontHandleVersion) {
      version = this.version;
    } else {
      version = in.readByteVersion();
    }

    switch (version) {
      default:
        throw new UnsupportedVersion(version);
      
      // Versions 5 and 6 store the signature itself.
      case 6:
      case 5:
        signature = FormSignature.readFrom(in, proj);
        break;

      case 4:
      case 3:
        break;
    }

    // Versions 3 and 4 store a whole Form, and only its signature is kept.
    if (version <= 4) {
      Form form = Form.readFrom(in, dontHandleVersion, proj);
      signature = form.getSignature();
    }

    signature.size();
    
    allowRandomInput = in.readBoolean("allowRandomInput");
    int testsSize = in.readInt("testsSize");
    
    for (int i = 0; i < testsSize; i++) {
      // Each test is read against the signature, so the signature must be set before this loop.
      tests.add(MonkeyTest.readFrom(in, signature, proj));
    }
  }

  /**
   * Creates a new instance of an existing cache form.
   */
  public static MonkeyForm readFrom(SerializationInput in, boolean dontHandleVersion, Branch proj) throws IOException, ClassNotFoundException {
    // The no-argument constructor creates the tests Vector that readExternal appends to.
    MonkeyForm monkeyForm = new MonkeyForm();

    in.startClass();
    monkeyForm.readExternal(in, dontHandleVersion, proj);
    in.endClass();

    return(monkeyForm);
  }

  /**
   * Retrieves the form's signature.
   * @return the signature
   */
  public FormSignature getSignature() {
    return this.signature;
  }

  /**
   * Returns whether random input should be used.
   * @return true if so
   */
  public boolean getAllowRandomInput() {
    return allowRandomInput;
  }

  /**
   * Sets whether random input should be allowed.
   * @param allow new setting
   */
  public void setAllowRandomInput(boolean allow) {
    allowRandomInput = allow;
  }

  /**
   * Returns whether we still bring up the form dialog, or whether we're being forced
   * to fill everything with automatic test data.
   * @return true if tests should NOT come from operator
   */
  public boolean automaticTestsOnly() {
    // skip is transient, so a form that was read back always starts with false here.
    return this.skip;
  }

  /**
   * Does this MonkeyForm match the given configuration?
   * @param sig the signature to check
   * @param origin the item the form comes from
   * @return true if the signatures match
   * @see FormSignature.matches
   */
  public boolean matches(FormSignature sig, StaticItem origin) {
    return signature.matches(sig, origin);
  }

  /**
   * Returns the action of this form's signature.
   * @return the action
   */
  public String getAction() {
    return this.signature.getAction();
  }

  /**
   * Adds a test to the list of tests for this form.
   * @param test the test to add
   */
  public void addTest(MonkeyTest test) {
    tests.add(test);
  }

  public int getNumTests() {
    return tests.size();
  }

  public MonkeyTest getTestAt(int id) {
    // An index out of range returns null rather than throwing.
    if (id < 0 || id >= tests.size()) {
      return null;
    }
    return((MonkeyTest) tests.elementAt(id));
  }

  public String toString() {
    return signature.toString();
  }

  public Enumeration getInputs() {
    return this.signature.getElements().elements();
  }

  /**
   * A test counts as a duplicate if it matches any stored test. An empty list gives false.
   */
  public boolean isDuplicate(MonkeyTest test) {
    Iterator it = tests.iterator();
    while (it.hasNext()) {
      MonkeyTest aTest = (MonkeyTest) it.next();

      if (test.matches(aTest)) {
        return true;
      }
    }

    return false;
  }

  /**
   * Unlike getTestAt, an index out of range makes the Vector throw.
   */
  public void removeTest(int index) {
    tests.removeElementAt(index);
  }
}
