package webtool.form;

import com.ellelia.data.DataSourceException;
import com.ellelia.html.BeginAnchor;
import com.ellelia.tool.IBatchContext;
import com.ellelia.util.AppLogger;
import com.ellelia.util.Branch;
import com.ellelia.util.RelocatableBranch;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

import webtool.data.ExtractedTestValue;
import webtool.data.IntegerTestValue;
import webtool.data.MultiValue;
import webtool.data.ParameterizedTestValue;
import webtool.data.StringTestValue;
import webtool.data.TestValue;

/**
 * One input of a form (a text field, a check box, a select ...). It keeps the body of its tag
 * and, for each test of the form, the value the test submits for it (a FormMultiValue). It
 * writes its part of the request for a test: url-encoded, as multipart form data or as form
 * mail.
 */
public abstract class Input implements RelocatableBranch
{
    private static final String NL_NAME = "name";
    private static final String NL_VALUE = "value";
    private static final String NL_DISABLED = "disabled";
    private static final String NL_ONBLUR = "onblur";
    private static final String NL_ONFOCUS = "onfocus";
    private static final String NL_UTF_8 = "UTF-8";
    private static final String NL_CRLF = "\r\n";
    private static final String NL_CONTENT_DISPOSITION = "Content-Disposition: form-data; name=\"";
    private static final int VERSION = 1;

    /** The type names of the inputs, indexed by their external id. */
    static final String[] TYPES = {
        "button", "checkbox", "file", "hidden", "image", "password", "radio", "reset",
        "submit", "text", "textarea", "select"
    };

    protected String name;
    /** The body of the input's tag, with its attributes. */
    protected String tag;
    /** The value of the input in each test of the form. */
    protected Vector<MultiValue> tests = new Vector<MultiValue>();
    protected int index = -1;
    protected transient Form form;
    private transient Branch parentBranch;

    Input()
    {
    }

    Input(BeginAnchor tag)
    {
        this.tag = tag.getBody();
        this.name = tag.tokenValue(NL_NAME);
    }

    /**
     * @return the id that names the kind of input in saved data and test files: 0 button, 1
     * check box, 2 file, 3 hidden, 4 image, 5 password, 6 radio, 7 reset, 8 submit, 9 text,
     * 10 text area, 11 select
     */
    protected abstract int getExternalID();

    /**
     * Calls the visitor's method for this kind of input.
     */
    public abstract void accept(InputVisitor visitor);

    public String getName()
    {
        return name;
    }

    /**
     * @return the type of the input, as in the type attribute ("text", "select" ...)
     */
    public String getType()
    {
        int id = getExternalID();
        return id >= 0 && id < TYPES.length ? TYPES[id] : null;
    }

    /**
     * @return the name shown for the input: its name, or else its value, or else its type
     */
    public String getDisplayName()
    {
        if (name != null && name.length() > 0)
            return name;
        String v = getDefaultValue();
        if (v != null && v.length() > 0)
            return v;
        return getType();
    }

    public int getIndex()
    {
        return index;
    }

    public void setIndex(int index)
    {
        this.index = index;
    }

    public Form getForm()
    {
        return form;
    }

    public void setForm(Form form)
    {
        this.form = form;
    }

    public Branch getParentBranch()
    {
        return parentBranch;
    }

    public void setParentBranch(Branch parent)
    {
        parentBranch = parent;
    }

    /**
     * @return the value of an attribute of the input's tag, or null
     */
    public String getTokenValue(String token)
    {
        return tag == null ? null : BeginAnchor.getTokenValue(tag, token);
    }

    /**
     * @return the value attribute of a tag body, or null
     */
    public static String getValueAttribute(String tag)
    {
        return BeginAnchor.getTokenValue(tag, NL_VALUE);
    }

    public boolean isDisabled()
    {
        return tag != null && BeginAnchor.getBooleanTokenValue(tag, NL_DISABLED);
    }

    public String onBlur()
    {
        return getTokenValue(NL_ONBLUR);
    }

    public String onFocus()
    {
        return getTokenValue(NL_ONFOCUS);
    }

    /**
     * @return the value the page gives the input (its value attribute)
     */
    public String getDefaultValue()
    {
        return tag == null ? null : getValueAttribute(tag);
    }

    /**
     * @return the value submitted by default
     */
    public Object getDefaultSubmitValue()
    {
        return getDefaultValue();
    }

    /**
     * @return the value shown by default
     */
    public Object getDefaultDisplayValue()
    {
        return getDefaultValue();
    }

    /**
     * @return the default value, as text for a test
     */
    public String getDefaultTestValue()
    {
        Object o = getDefaultSubmitValue();
        return o instanceof String ? (String)o : null;
    }

    // ---------------------------------------------------------------- tests

    /**
     * Adds a test that submits the default value.
     */
    public void addTest()
    {
        tests.addElement(createDefaultTest());
    }

    public void removeTest(int id)
    {
        if (id >= 0 && id < tests.size())
            tests.removeElementAt(id);
    }

    /**
     * Takes the tests of another input of the same kind.
     * @return false if a value had to be changed on the way
     */
    boolean copyTests(Input source)
    {
        tests = new Vector<MultiValue>();
        for (MultiValue mv : source.tests) {
            if (mv != null)
                mv.setParentBranch(this);
            tests.addElement(mv);
        }
        return true;
    }

    /**
     * @return the value of the input in the test, or null
     */
    public FormMultiValue getMultiValue(int id)
    {
        if (id < 0 || id >= tests.size())
            return null;
        MultiValue mv = tests.elementAt(id);
        return mv instanceof FormMultiValue ? (FormMultiValue)mv : null;
    }

    /**
     * @return the test value chosen for the input in the test, or null
     */
    public TestValue getTestValue(int id)
    {
        MultiValue mv = id >= 0 && id < tests.size() ? tests.elementAt(id) : null;
        return mv == null ? null : mv.getSelectedTestValue();
    }

    /**
     * Sets the value of the input in the test; tests missing before it are filled with the
     * default.
     */
    public void setValue(int id, MultiValue value)
    {
        while (tests.size() <= id)
            tests.addElement(createDefaultTest());
        if (value != null)
            value.setParentBranch(this);
        tests.setElementAt(value, id);
    }

    /**
     * Sets a fixed value of the input in the test.
     */
    public void setValue(int id, TestValue value)
    {
        setValue(id, createFixedTest(value));
    }

    /**
     * Sets a fixed text value of the input in the test.
     */
    public void setValue(int id, String s)
    {
        setValue(id, createMultiValue(s));
    }

    public void addValue(int id, Object o)
    {
        setValue(id, createMultiValue(o));
    }

    public void setValues(int id, Object[] v)
    {
        setValue(id, v == null || v.length == 0 ? createMultiValue((String)null)
                                                : createMultiValue(v[0]));
    }

    /**
     * @return the values submitted in the test, or null
     */
    public String[] getValues(int id)
    {
        String s = getValue(id);
        return s == null ? null : new String[] {s};
    }

    /**
     * @return the value submitted in the test without data source, or null
     */
    public String getValue(int id)
    {
        try {
            return getValue(getMultiValue(id), null);
        } catch (DataSourceException e) {
            AppLogger.logException(e);
            return null;
        }
    }

    /**
     * Sets the test from the values of the input's attribute found in a page.
     */
    public void setTestWithAttributeValues(int test, Vector<String> values)
    {
        setValue(test, values == null || values.isEmpty() ? "" : values.elementAt(0));
    }

    // ---------------------------------------------------------------- test values

    /**
     * @return a test that submits the default value
     */
    public FormMultiValue createDefaultTest()
    {
        return createDefaultTest(createTestValue(getDefaultTestValue()));
    }

    /**
     * @return a test that submits the default value, with the given fixed value kept
     */
    public FormMultiValue createDefaultTest(TestValue fixed)
    {
        return new FormMultiValue(fixed, "", this);
    }

    /**
     * @return a test that submits the fixed value
     */
    public FormMultiValue createFixedTest(TestValue fixed)
    {
        FormMultiValue mv = new FormMultiValue(fixed, "", this);
        mv.setSelectedIndex(MultiValue.FIXED_INDEX);
        return mv;
    }

    /**
     * @return a test with a value chosen at random; by default the default value
     */
    public FormMultiValue createTest()
    {
        return createDefaultTest();
    }

    public FormMultiValue createMultiValue(String value)
    {
        return createFixedTest(createTestValue(value));
    }

    public FormMultiValue createMultiValue(Object o)
    {
        if (o instanceof TestValue)
            return createFixedTest((TestValue)o);
        return createMultiValue(o == null ? null : o.toString());
    }

    public TestValue createTestValue(String value)
    {
        return new StringTestValue(value == null ? "" : value);
    }

    /**
     * @return true if the input can submit the value
     */
    public boolean supportsValue(String value)
    {
        return true;
    }

    /**
     * @return true if a test may submit a value typed by the user besides the input's own
     */
    public boolean addUserDefinedOption()
    {
        return false;
    }

    /**
     * @return true if a test may choose the value by index
     */
    public boolean addIndexOption()
    {
        return false;
    }

    /**
     * @return the value submitted for the test value, or null when nothing is submitted
     */
    public String getValue(MultiValue mv, FormTestDataProvider provider) throws DataSourceException
    {
        if (mv == null)
            return null;
        TestValue value = mv.getSelectedTestValue();
        if (value == null || value instanceof EmptyTestValue)
            return null;
        if (value instanceof DefaultTestValue)
            return getValue((DefaultTestValue)value);
        if (value instanceof EnabledTestValue)
            return ((EnabledTestValue)value).getEnabled() ? getValue(new DefaultTestValue()) : null;
        if (value instanceof BooleanTestValue)
            return getValue((BooleanTestValue)value);
        if (value instanceof ParameterizedTestValue)
            return getValue((ParameterizedTestValue)value, provider);
        if (value instanceof StringTestValue)
            return getValue((StringTestValue)value, mv.isFixed());
        if (value instanceof IntegerTestValue)
            return getValue((IntegerTestValue)value);
        if (value instanceof ExtractedTestValue)
            return ((ExtractedTestValue)value).getValue(provider != null ? provider.getOriginHTML() : null);
        // Scripted and other values compute themselves, in the run's context when there is one.
        return value.getValue((IBatchContext)(provider != null ? provider.getBatchContext() : null));
    }

    public String getValue(StringTestValue value, boolean isFixed)
    {
        return value.getValue();
    }

    public String getValue(ParameterizedTestValue value, FormTestDataProvider provider)
        throws DataSourceException
    {
        if (provider == null)
            return getDefaultTestValue();
        return provider.getValue(value);
    }

    public String getValue(DefaultTestValue value)
    {
        return getDefaultTestValue();
    }

    public String getValue(IntegerTestValue value)
    {
        return Integer.toString(value.intValue());
    }

    /**
     * A yes/no value submits the default value when true, nothing when false.
     */
    public String getValue(BooleanTestValue value)
    {
        if (!value.booleanValue())
            return null;
        return getDefaultTestValue();
    }

    // ---------------------------------------------------------------- posting

    /**
     * Encodes text for a url-encoded request, in the page's encoding.
     */
    public String encode(String s)
    {
        if (s == null)
            return "";
        String enc = form != null ? form.getEncoding() : null;
        try {
            return URLEncoder.encode(s, enc != null ? enc : NL_UTF_8);
        } catch (UnsupportedEncodingException e) {
            try {
                return URLEncoder.encode(s, NL_UTF_8);
            } catch (UnsupportedEncodingException e2) {
                return s;
            }
        }
    }

    /**
     * Appends name=value&amp; for the test, url-encoded.
     */
    void postEncoded(FormBuffer buffer, MultiValue value, FormTestDataProvider provider)
        throws DataSourceException
    {
        if (value == null || name == null || name.length() == 0)
            return;
        postEncoded(buffer, getValue(value, provider));
    }

    void postEncoded(FormBuffer buffer, String value)
    {
        if (value == null)
            return;
        buffer.append(encode(name));
        buffer.append("=");
        buffer.append(encode(value));
        buffer.append("&");
    }

    /**
     * Appends a name=value line for the test, as for form mail.
     */
    void postFormMail(FormBuffer buffer, MultiValue value, FormTestDataProvider provider)
        throws DataSourceException
    {
        if (value == null || name == null || name.length() == 0)
            return;
        postFormMail(buffer, getValue(value, provider));
    }

    void postFormMail(FormBuffer buffer, String value)
    {
        if (value == null)
            return;
        buffer.append(name);
        buffer.append("=");
        buffer.append(value);
        buffer.append("\n");
    }

    /**
     * Appends the part of a multipart body for the test.
     */
    void postFormData(FormBuffer buffer, MultiValue value, FormTestDataProvider provider)
        throws DataSourceException
    {
        if (value == null || name == null || name.length() == 0)
            return;
        postFormData(buffer, getValue(value, provider));
    }

    void postFormData(FormBuffer buffer, String value)
    {
        if (value != null)
            postFormData(buffer, name, value);
    }

    /**
     * Appends the part of a multipart body for the name and value.
     */
    public void postFormData(FormBuffer buffer, String name, String value)
    {
        postActualFormData(buffer, name, value);
    }

    /**
     * Appends the part of a multipart body for the name and value.
     */
    public static void postActualFormData(FormBuffer buffer, String name, String value)
    {
        buffer.appendBoundary();
        buffer.append(NL_CONTENT_DISPOSITION + name + "\"" + NL_CRLF + NL_CRLF);
        if (value != null)
            buffer.append(new String(value.getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1));
        buffer.append(NL_CRLF);
    }

    // ---------------------------------------------------------------- signature

    /**
     * @return the text that identifies the input in the form's signature
     */
    public String getSignature()
    {
        StringBuffer b = new StringBuffer(getType());
        if (name != null)
            b.append("-").append(name);
        return b.toString();
    }

    /**
     * Copies what identifies the input from another input of the same kind.
     */
    protected void copySignature(Input input)
    {
        name = input.name;
        tag = input.tag;
        index = input.index;
    }

    /**
     * @return a new input of the same kind with the same identity and no tests
     */
    public Input getSignatureCopy()
    {
        try {
            Input copy = getClass().getDeclaredConstructor().newInstance();
            copy.copySignature(this);
            return copy;
        } catch (ReflectiveOperationException e) {
            AppLogger.logException(e);
            return null;
        }
    }

    // ---------------------------------------------------------------- serialization

    public final void writeOn(SerializationOutput out) throws IOException
    {
        out.startClass(this);
        out.writeClassName();
        writeExternal(out);
        out.endClass();
    }

    public static Input readFrom(SerializationInput in, Form form, Branch parent)
        throws IOException, ClassNotFoundException
    {
        in.startClass();
        String className = in.readClassName();
        Input input;
        try {
            input = (Input)Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IOException(e);
        }
        input.setForm(form);
        input.setParentBranch(parent);
        input.readExternal(in);
        in.endClass();
        return input;
    }

    public void writeExternal(SerializationOutput out) throws IOException
    {
        out.writeByteVersion(VERSION);
        out.writeUTF(name, NL_NAME, null);
        out.writeUTF(tag, "tag", null);
        out.writeInt(index, "index");
        out.writeInt(tests.size(), "testsSize");
        for (MultiValue mv : tests)
            mv.writeOn(out);
    }

    public void readExternal(SerializationInput in) throws IOException, ClassNotFoundException
    {
        int version = in.readByteVersion();
        if (version != VERSION)
            throw new UnsupportedVersion(version);
        name = in.readUTF(NL_NAME, (String)null);
        tag = in.readUTF("tag", (String)null);
        index = in.readInt("index");
        tests = new Vector<MultiValue>();
        for (int n = in.readInt("testsSize"); n > 0; n--)
            tests.addElement(MultiValue.readFrom(in, this));
    }

    public String toString()
    {
        return getDisplayName();
    }
}
