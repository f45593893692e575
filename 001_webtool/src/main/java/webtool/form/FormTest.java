/*
 * Holds one named test of a form: its name, data source, optional action, target and an optional
 * script event that replaces pressing a submit. The test does not hold input values; getValue asks
 * each input for the value in the slot the owning Form assigns this test through lookupId, and
 * getTestProvider wraps that lookup for FormRunner. The data source methods find which columns the
 * test's values read and add the source to a batch run through the project reached from the form's
 * first input. writeOn and readFrom write and read the fields in the same fixed order; the owning
 * form is not stored and is handed back in by readFrom.
 */
package webtool.form;

import FESI.Exceptions.EcmaScriptException;

import com.ellelia.data.DataSource;
import com.ellelia.data.DataSourceException;
import com.ellelia.data.DataSourceUser;
import com.ellelia.data.DataSourceUserVisitor;
import com.ellelia.tool.TopBatchContext;
import com.ellelia.util.Branch;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import webtool.data.MultiValue;
import webtool.ecmascript.interpret.ECMAForm;
import webtool.monkey.MonkeyTest;
import webtool.project.WebProject;

/**
 * A named test of a form. The values it gives the inputs are kept by the inputs themselves, in
 * the slot of the test's index in the form; the test keeps its name, data source, action and
 * the script it runs instead of pressing a submit.
 */
public class FormTest implements FormTester, DataSourceUser
{
    private static final int VERSION = 1;
    /**
     * Marks that no script input is chosen; setScript with a null input and clearScript both store
     * it.
     */
    private static final int NO_INPUT = -1;

    String name;
    private String dataSourceName;
    private MultiValue actionValue;
    private boolean processOnSubmit = true;
    private String target;
    /**
     * Stores the event input's index, from getKey, rather than the input itself; getEventInput
     * finds the input again by scanning a form for that index.
     */
    private int inputID = NO_INPUT;
    private String event;
    private String script;
    /** The form the test belongs to. */
    private transient Form form;

    /**
     * Used by readFrom, which then sets every field itself.
     */
    FormTest()
    {
    }

    public FormTest(String name)
    {
        this.name = name;
    }

    /**
     * @return the key that identifies the input in its form (its index)
     */
    public static int getKey(Input input)
    {
        return input.getIndex();
    }

    public String getName()
    {
        return name;
    }

    void setForm(Form form)
    {
        this.form = form;
    }

    public Form getForm()
    {
        return form;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getDataSourceName()
    {
        return dataSourceName;
    }

    public void setDataSourceName(String name)
    {
        dataSourceName = name;
    }

    public MultiValue getActionValue()
    {
        return actionValue;
    }

    public void setActionValue(MultiValue value)
    {
        actionValue = value;
    }

    /**
     * Only a fixed action gives a string; otherwise the form's own action is used.
     */
    public String getAction()
    {
        // A parameterized or missing action gives null, and FormRunner.submit then falls back to
        // the form's own action.
        if (actionValue != null && actionValue.isFixed())
            return actionValue.getFixedValue();
        return null;
    }

    public String getTarget()
    {
        return target;
    }

    public void setTarget(String target)
    {
        this.target = target;
    }

    public boolean getProcessOnSubmit()
    {
        return processOnSubmit;
    }

    public void setProcessOnSubmit(boolean process)
    {
        processOnSubmit = process;
    }

    // ---------------------------------------------------------------- script

    public boolean isScripted()
    {
        return script != null;
    }

    public String getScript()
    {
        return script;
    }

    public String getEvent()
    {
        return event;
    }

    public int getInputID()
    {
        return inputID;
    }

    /**
     * Makes the test run the script of the input's event instead of pressing a submit.
     */
    public void setScript(Input input, String event, String script)
    {
        // The script is tied to the input's index, so isSelected and getEventInput later match any
        // input with that same index.
        inputID = input == null ? NO_INPUT : getKey(input);
        this.event = event;
        this.script = script;
    }

    public void clearScript()
    {
        inputID = NO_INPUT;
        event = null;
        script = null;
    }

    /**
     * @return true if the test runs the script of this input's event
     */
    public boolean isSelected(Input input, String event)
    {
        // Both the input index and the event must agree, with the event compared so that two nulls
        // count as equal.
        return isScripted() && inputID == getKey(input)
            && (this.event == null ? event == null : this.event.equals(event));
    }

    public Input getEventInput(FormDescriptor form)
    {
        if (!isScripted())
            return null;
        // Returns the first element whose index equals inputID, or null when the form no longer
        // has such an input.
        for (Input input : form.getElements())
            if (getKey(input) == inputID)
                return input;
        return null;
    }

    // ---------------------------------------------------------------- values

    private int indexIn(FormDescriptor form)
    {
        // Only a Form can say which value slot belongs to this test. Any other descriptor, such as
        // a FormSignature, gives -1, and getValue passes that on to the input unchanged.
        return form instanceof Form ? ((Form)form).lookupId(this) : -1;
    }

    public FormMultiValue getValue(FormDescriptor form, Input input)
    {
        return input.getMultiValue(indexIn(form));
    }

    public TestProvider getTestProvider(final FormDescriptor form, final FormTestDataProvider provider)
    {
        // Each call looks up the input's current value, so values changed after the provider was
        // made are still seen.
        return new TestProvider() {
            public FormMultiValue getValue(Input input)
            {
                return FormTest.this.getValue(form, input);
            }

            public FormTestDataProvider getDataProvider()
            {
                return provider;
            }
        };
    }

    public Input getSubmit(FormDescriptor form)
    {
        // The submit belongs to the Form's own record for this test; other descriptors have none.
        if (form instanceof Form)
            return ((Form)form).getSubmit(this);
        return null;
    }

    public boolean applyValues(Form form, ECMAForm eForm, FormTestDataProvider dataProvider)
        throws EcmaScriptException, DataSourceException
    {
        Vector<Input> inputs = form.getElements();
        // Every input is passed on in document order; an exception from scripting or the data
        // source stops the loop before the remaining inputs.
        for (Input input : inputs)
            MonkeyTest.applyValue(eForm, form, input, getValue(form, input), dataProvider);
        return true;
    }

    public String toString()
    {
        return name;
    }

    // ---------------------------------------------------------------- data sources

    public void dataSourceNameChanged(String oldName, String newName)
    {
        if (dataSourceName != null && dataSourceName.equals(oldName))
            dataSourceName = newName;
    }

    public boolean directlyUsesDataSource(String name)
    {
        return dataSourceName != null && dataSourceName.equals(name);
    }

    /**
     * Adds the test's data source to the run when a value of the test reads its columns.
     */
    public void addDataSources(TopBatchContext context)
    {
        // The project can only be reached through the parent branch of an input, so a test with no
        // data source, no form or an empty form adds nothing.
        if (dataSourceName == null || form == null || form.getElements().isEmpty())
            return;
        Branch branch = form.getElements().elementAt(0).getParentBranch();
        WebProject project = branch != null ? WebProject.getWebProject(branch) : null;
        if (project == null)
            return;
        DataSource source = project.getDataSource(dataSourceName);
        // The source is added only when the test reads one of its columns. For example, a source
        // with columns user and pass is added for a test whose value reads user, and skipped when
        // no value reads either column.
        if (source != null && isUsingDataSource(new TreeSet<String>(source.getColumnNames())))
            context.addDataSource(source);
    }

    /**
     * @return true if a value of the test or its action reads one of the columns
     */
    public boolean isUsingDataSource(Set<String> columns)
    {
        // The action is checked first, so a parameterized action counts even when no input value
        // reads a column.
        if (actionValue != null && actionValue.isUsingDataSource(columns))
            return true;
        if (form != null) {
            for (Input input : form.getElements()) {
                MultiValue mv = getValue(form, input);
                if (mv != null && mv.isUsingDataSource(columns))
                    return true;
            }
        }
        return false;
    }

    public void acceptVisitor(DataSourceUserVisitor visitor)
    {
        visitor.visit(this);
    }

    /**
     * Adds the columns that the test's parameterized values read.
     */
    public void addReferencedColumnNames(Set<String> columnNames)
    {
        if (form == null)
            return;
        for (Input input : form.getElements()) {
            MultiValue mv = getValue(form, input);
            // Only parameterized values that name a column contribute; fixed values and values
            // without a column are skipped.
            if (mv != null && mv.isParameterized() && mv.getColumnName() != null)
                columnNames.add(mv.getColumnName());
        }
    }

    // ---------------------------------------------------------------- serialization

    public void writeOn(SerializationOutput out) throws IOException
    {
        out.writeIntVersion(VERSION);
        out.writeUTF(name, "name", null);
        out.writeUTF(dataSourceName, "dataSourceName", null);
        // A presence flag comes before the optional action value, and readFrom reads it to decide
        // whether a MultiValue follows.
        out.writeBoolean(actionValue != null, "hasActionValue");
        if (actionValue != null)
            actionValue.writeOn(out);
        // The order of these writes must match the reads in readFrom exactly, because fields are
        // read back by position.
        out.writeBoolean(processOnSubmit, "processOnSubmit");
        out.writeUTF(target, "target", null);
        out.writeInt(inputID, "inputID");
        out.writeUTF(event, "event", null);
        out.writeUTF(script, "script", null);
    }

    public static FormTest readFrom(SerializationInput in, Form form)
        throws IOException, ClassNotFoundException
    {
        int version = in.readIntVersion();
        if (version != VERSION)
            throw new UnsupportedVersion(version);
        FormTest ft = new FormTest();
        // The transient form is not in the stream, so the caller supplies it here.
        ft.form = form;
        ft.name = in.readUTF("name", (String)null);
        ft.dataSourceName = in.readUTF("dataSourceName", (String)null);
        if (in.readBoolean("hasActionValue"))
            ft.actionValue = MultiValue.readFrom(in, null);
        ft.processOnSubmit = in.readBoolean("processOnSubmit");
        ft.target = in.readUTF("target", (String)null);
        ft.inputID = in.readInt("inputID");
        ft.event = in.readUTF("event", (String)null);
        ft.script = in.readUTF("script", (String)null);
        return ft;
    }
}
