package webtool.monkey;

import com.ellelia.data.DataSource;
import com.ellelia.util.AppLogger;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

import webtool.form.Form;
import webtool.form.FormMultiValue;
import webtool.form.Input;
import webtool.form.InputButton;
import webtool.form.InputCheckBox;
import webtool.form.InputFile;
import webtool.form.InputHidden;
import webtool.form.InputImage;
import webtool.form.InputPassword;
import webtool.form.InputRadio;
import webtool.form.InputSubmit;
import webtool.form.InputTestValue;
import webtool.form.InputText;
import webtool.form.InputVisitor;
import webtool.form.Select;
import webtool.form.TextArea;
import webtool.form.gui.InputCheckBoxControl;
import webtool.form.gui.InputControl;
import webtool.form.gui.InputFileControl;
import webtool.form.gui.InputHiddenControl;
import webtool.form.gui.InputPasswordControl;
import webtool.form.gui.InputRadioControl;
import webtool.form.gui.InputTextControl;
import webtool.form.gui.SelectControl;
import webtool.form.gui.SubmitInfo;
import webtool.form.gui.TextAreaControl;
import webtool.site.WebItem;

/**
 * MonkeyInputVisitor is an implemenation of the InputVisitor interface. It is used
 * to visit all of the input elements in a Form for a MonkeySession and create
 * tests for the elements by calling each element's abstract createTest method.
 */
public class MonkeyInputVisitor implements InputVisitor {

    /** A reference to the <code>MonkeyProfile</code> being used */
    private MonkeyProfile profile;

    /**
     * Vector usedd to collect all of the <tt>InputTestValue</tt>s created
     * for the current test.
     */
    private Vector inputs;

    /** Vector used to collect all of the submit type inputs for random tests. */
    private Vector submits;

    /** Vector used to collect all of the JavaScript submits for random tests. */
    private Vector jsSubmits;

    private InputControl control = null;
    boolean allowRandomInput = false;

    /**
     * Constructor
     * @param _profile The MonkeyProfile to use
     */
    public MonkeyInputVisitor(MonkeyProfile _profile) {
        this.profile = _profile;
    }

    /**
     * This is the entry point for getting a test created for the Form. It will
     * do a pass through all of the components and create all of the tests. From
     * those it will randomly select which one to us as the test. Then it will
     * create a MonkeyTest using it.
     *
     * @param monkey The MonkeySession that this is being executed for
     * @param origin The item referring to the Form's page
     * @param mf The MonkeyForm object for the same Form
     * @param form The Form to create the MonkeyTest for
     *
     * @return MonkeyTest representing the test that will be written to the test
     * batch file, or null if the Form has no submits.
     */
    public MonkeyTest createRandomTest(MonkeySession monkey,
            WebItem origin, MonkeyForm mf, Form form) {
        // Read before visiting, since the text, password and textarea visits choose random values
        // from this flag.
        allowRandomInput = (mf.allowRandomInput || form.getAllowRandomInput());
        inputs = new Vector();
        submits = new Vector();
        jsSubmits = new Vector();
        // With no control set, each visit falls back to the input's own createTest or
        // createRandomTest value.
        control = null;

        // Each visit fills inputs, or records the element in submits when it is an InputSubmit or
        // InputImage; addJSSubmits then adds one candidate for each JavaScript entry on the
        // element.
        Iterator it = form.getElements().iterator();
        while (it.hasNext()) {
            Input i = (Input) it.next();
            i.accept(this);
            addJSSubmits(i);
        }

        // Keep the collected values locally so the inputs field can be released before the test is
        // built.
        Vector ret = inputs;
        inputs = null; // clean up
        int size = jsSubmits.size() + submits.size();
        // There are no inputs, therefore no submit and no test is possible
        if (size == 0) {
            submits = null; // clean up
            jsSubmits = null;
            return null;
        }
        // Choose a number, but if Math.random returns 1, n should be 0
        int n = (int) (Math.random() * size);
        if (n == size) {
            n = 0;
        }
        MonkeyTest test = null;
        if (n < jsSubmits.size()) {
            // A script submit carries its own key and value, so the collected inputs are passed on
            // unchanged.
            InputKeyValue ikv = (InputKeyValue) jsSubmits.elementAt(n);
            test = new MonkeyScriptTest(ikv.input, ikv.key, ikv.value, ret);
        } else {
            n -= jsSubmits.size();
            Input input = (Input) submits.elementAt(n);
            // Only the chosen submit gets a value, so exactly one submit or image appears in the
            // test.
            ret.add(new InputTestValue(input, input.createTest()));
            test = new MonkeyTest(ret);
        }
        test.setParentBranch(profile);
        return test;
    }

    // L10N:
    private static final String NL_UNEXPECTED_CASE_IN = "Unexpected case in createTestCase";
    private static final String NL_UNEXPECTED_INPUT_IN = "Unexpected input in createTestCase: ";
    private static final String NL_UNEXPECTED_CONTROL_IN = "Unexpected control in createTestCase: ";
    private static final String NL_NULL = "null";

    /**
     * This is the entry point for getting a test created for
     * the Form from its controls. It will do a pass through all of the input controls for the
     * submit elements that are in a button group, and based on which one
     * is selected it will then create a test.
     *
     * @param allInputs Iterator to all the inputs
     * @param controlList an Iterator over all of the controls on the Form
     * @param inputList an Iterator over all of the inputs of the Form
     * @param submitInfo Vector of SubmitInfos for any enabled submit buttons
     * @param source DataSource used by the test
     *
     * @return MonkeyTest representing the test that will be written to the test
     *         batch file
     */
    public MonkeyTest createTestCase(Iterator allInputs, Iterator controlList, Iterator inputList,
        Vector submitInfo, DataSource source) {
        Vector images = null;
        inputs = new Vector();
        submits = new Vector();
        jsSubmits = new Vector();

        // The three iterators must advance in step, one entry per form element. For a submit, the
        // other two are moved past it without visiting it, because submits are chosen later
        // through submitInfo.
        while (allInputs.hasNext()) {
            Input inp = (Input) allInputs.next();
            if (inp instanceof InputSubmit) {
                inputList.next();
                controlList.next();
                continue;
            }
            Input i = (Input) inputList.next();
            // Visits read this field and prefer the control's value over a generated one.
            control = (InputControl) controlList.next();
            if (i instanceof InputImage) {
                if (images == null) {
                    images = new Vector();
                }
                // Image controls are kept so a selected image submit can take its value from its
                // own control.
                images.add(control);
            }
            if (i == null) {
                AppLogger.firewall(NL_UNEXPECTED_CASE_IN);
            } else {
                i.accept(this);
            }
            // Cleared so a later visit never picks up the control of a previous element.
            control = null;
        }

        Input input = null;
        String event = null;
        String script = null;

        // Any entry left after the elements is expected to be a null input paired with the
        // ButtonGroup that selects the submit. Any other pairing is logged, and no test is built.
        if (inputList.hasNext()) {
            Input i = (Input) inputList.next();
            Object control = controlList.next();

            if (i != null) {
                AppLogger.firewall(NL_UNEXPECTED_INPUT_IN + i.getClass().getName());
            }
            if (!(control instanceof ButtonGroup)) {
                AppLogger.firewall(NL_UNEXPECTED_CONTROL_IN +
                    ((control == null) ? NL_NULL : control.getClass().getName()));
                return null;
            }

            /*
             * The InputSubmit should be selected with the radio buttons.
             */
            Iterator it = submitInfo.iterator();
            while (it.hasNext()) {
                SubmitInfo data = (SubmitInfo) it.next();
                Input dataInput = data.getInput();
                JRadioButton rb = data.getComponent();
                // A selected scripted entry only records its input, event and script. The test
                // type is decided after the loop.
                if (data.isScripted()) {
                    if (rb.isSelected()) {
                        // store the values for later creation
                        input = data.getInput();
                        event = data.getEvent();
                        script = data.getScript();
                    }
                } else if (dataInput instanceof InputSubmit) {
                    if (rb.isSelected()) {
                        FormMultiValue value = ((InputSubmit) dataInput).createTest();
                        inputs.add(new InputTestValue(data.getInput(), value));
                    }
                } else if (dataInput instanceof InputImage) {
                    if (rb.isSelected()) {
                        // prefer the value from the image's control, if there is one
                        FormMultiValue value = null;
                        // Searches the collected image controls by input identity. If no control
                        // matches, the image's own createTest value is used.
                        if (images != null) {
                            Iterator it2 = images.iterator();

                            while (it2.hasNext()) {
                                InputControl ic = (InputControl) it2.next();
                                if (ic.getInput() == dataInput) {
                                    value = ic.createFormMultiValue();
                                    break;
                                }
                            }
                        }
                        if (value == null) {
                            value = ((InputImage) dataInput).createTest();
                        }
                        inputs.add(new InputTestValue(data.getInput(), value));
                    }
                } else if (dataInput != null) {
                    AppLogger.firewall("Should be unreachable.");
                }
            }
        }
        MonkeyTest test = null;
        // A selected scripted submit makes this a script test. Otherwise a plain test is built
        // from the collected values.
        if (input != null) {
            test = new MonkeyScriptTest(input, event, script, inputs);

        } else {
            test = new MonkeyTest(inputs);
        }
        test.setParentBranch(profile);
        // A parameterized test gets the data source name, or null when no source was given.
        if (test.isParameterized()) {
            String name = null;
            if (source != null) {
                name = source.getName();
            }
            test.setDataSourceName(name);
        }
        return test;
    }

    /**
     * Adds nothing when the input has no JavaScript table.
     */
    private void addJSSubmits(Input input) {
        Hashtable js = Form.getJavaScript(input);
        if (js == null) {
            return;
        }
        Enumeration keys = js.keys();
        Enumeration values = js.elements();
        // Each key is paired with the value from the same step of a parallel enumeration, so the
        // table must not change while this loop runs.
        while (values.hasMoreElements()) {
            String key = (String) keys.nextElement();
            String value = (String) values.nextElement();
            jsSubmits.addElement(new InputKeyValue(input, key, value));
        }
    }

    /**
     * Visit InputCheckBox and add an InputTestValue to the collection
     * using InputCheckBox.createTest()
     */
    public void visit(InputCheckBox box) {
        // A checkbox control supplies the value when present. In the random pass no control is
        // set, so createTest is used.
        if (control instanceof InputCheckBoxControl) {
            addInputTest(box, control.createFormMultiValue());
        } else {
            addInputTest(box, box.createTest());
        }
    }

    /**
     * Visit InputFile and add an InputTestValue to the collection
     * using InputFile.createTest()
     */
    public void visit(InputFile file) {
        if (control instanceof InputFileControl) {
            addInputTest(file, control.createFormMultiValue());
        } else {
            addInputTest(file, file.createTest());
        }
    }

    /**
     * Visit InputHidden and add an InputTestValue to the collection
     * using InputHidden.createTest()
     */
    public void visit(InputHidden hidden) {
        if (control instanceof InputHiddenControl) {
            addInputTest(hidden, control.createFormMultiValue());
        } else {
            addInputTest(hidden, hidden.createTest());
        }
    }

    /**
     * InputImage need to be recorded so that a random one can be selected.
     * This input never gets an InputTestValue during this pass.
     */
    public void visit(InputImage image) {
        // Added to submits, so the random pass can choose an image as the form's submit.
        submits.add(image);
    }

    /**
     * Visit InputPassword and add an InputTestValue to the collection
     * using InputPassword.createTest()
     */
    public void visit(InputPassword password) {
        if (control instanceof InputPasswordControl) {
            addInputTest(password, control.createFormMultiValue());
        } else if (allowRandomInput) {
            int maxlength = password.getMaxLength();
            // A max length of -1 means the field sets none, so the profile's maximum text length
            // bounds the random value.
            if (maxlength == -1) {
                maxlength = profile.getMaxTextInputLength();
            }
            addInputTest(password, password.createRandomTest(maxlength));
        } else {
            addInputTest(password, password.createTest());
        }
    }

    /**
     * Visit InputRadio and add an InputTestValue to the collection
     * using InputRadio.createTest()
     */
    public void visit(InputRadio radio) {
        if (control instanceof InputRadioControl) {
            addInputTest(radio, control.createFormMultiValue());
        } else {
            addInputTest(radio, radio.createTest());
        }
    }

    /**
     * InputSubmit need to be recorded so that a random one can be selected.
     * This input never gets an InputTestValue.
     */
    public void visit(InputSubmit submit) {
        submits.add(submit);
    }

    /**
     * Visit InputButton and add an InputTestValue to the collection using
     * InputButton.createTest()
     */
    public void visit(InputButton button) {
        // Buttons always use createTest, whatever control is set.
        addInputTest(button, button.createTest());
    }

    /**
     * Visit InputText and add an InputTestValue to the collection
     * using InputText.createTest()
     */
    public void visit(InputText text) {
        if (control instanceof InputTextControl) {
            addInputTest(text, control.createFormMultiValue());
        } else if (allowRandomInput) {
            int maxlength = text.getMaxLength();
            if (maxlength == -1) {
                maxlength = profile.getMaxTextInputLength();
            }
            addInputTest(text, text.createRandomTest(maxlength));
        } else {
            addInputTest(text, text.createTest());
        }
    }

    /**
     * Visit Select and add an InputTestValue to the collection
     * using Select.createTest()
     */
    public void visit(Select select) {
        if (control instanceof SelectControl) {
            addInputTest(select, control.createFormMultiValue());
        } else {
            addInputTest(select, select.createTest());
        }
    }

    /**
     * Visit TextArea and add an InputTestValue to the collection
     * using TextArea.createTest()
     */
    public void visit(TextArea text) {
        if (control instanceof TextAreaControl) {
            addInputTest(text, control.createFormMultiValue());
        } else if (allowRandomInput) {
            // Text areas have no max length here, so the profile's maximum always applies.
            addInputTest(text, text.createRandomTest(profile.getMaxTextInputLength()));
        } else {
            addInputTest(text, text.createTest());
        }
    }

    /**
     * Add in the InputTestValue to the inputs collection
     *
     * @param input The Input
     * @param value The value to be given
     */
    private void addInputTest(Input input, FormMultiValue value) {
        // Null values and values equal to the default are dropped, so the test carries only values
        // that differ from the form's defaults.
        if ((value != null) && !value.isDefault()) {
            inputs.add(new InputTestValue(input, value));
        }
    }
}
