package webtool.form;

import FESI.Exceptions.EcmaScriptException;

import com.ellelia.data.DataSourceException;

import webtool.data.MultiValue;
import webtool.ecmascript.interpret.ECMAForm;

/**
 * A test of a form: the values it gives the inputs, the submit it presses (or the script it
 * runs), and the action it submits to.
 */
public interface FormTester
{
    /**
     * Puts the values of the test into the scripting form.
     */
    boolean applyValues(Form form, ECMAForm eForm, FormTestDataProvider dataProvider)
        throws EcmaScriptException, DataSourceException;

    /**
     * @return true if the test runs a script of an input instead of pressing a submit
     */
    boolean isScripted();

    String getScript();

    /**
     * @return the event (onclick ...) whose script is run, or null
     */
    String getEvent();

    /**
     * @return the input whose script is run, or null
     */
    Input getEventInput(FormDescriptor form);

    /**
     * @return the submit pressed, or null
     */
    Input getSubmit(FormDescriptor form);

    TestProvider getTestProvider(FormDescriptor form, FormTestDataProvider provider);

    /**
     * @return the value of the input in this test
     */
    FormMultiValue getValue(FormDescriptor form, Input input);

    String getDataSourceName();

    void setDataSourceName(String name);

    /**
     * @return the action the test submits to, or null for the form's own
     */
    String getAction();

    MultiValue getActionValue();

    /**
     * @return the window or frame the result goes to, or null
     */
    String getTarget();

    /**
     * @return true if the form's onsubmit script is run
     */
    boolean getProcessOnSubmit();
}
