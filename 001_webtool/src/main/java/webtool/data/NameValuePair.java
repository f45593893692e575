package webtool.data;

import com.ellelia.data.ToolControlDataSourceUser;
import com.ellelia.file.FileUtil;
import com.ellelia.scripting.UserMethod;
import com.ellelia.tool.IBatchContext;
import com.ellelia.util.AppLogger;
import com.ellelia.util.Branch;
import com.ellelia.util.CopyFailedException;
import com.ellelia.util.CopyUtil;
import com.ellelia.util.ParasoftExternalizable;
import com.ellelia.util.ReadyProvider;
import com.ellelia.util.RelocatableBranch;
import com.ellelia.util.SearchField;
import com.ellelia.util.Searchable;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;

import java.awt.Component;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import webtool.encoder.CustomEncoderUser;

/**
 * NameValuePair represents a name together with a MultiValue that holds the
 * value options for that name.
 */
public class NameValuePair implements RelocatableBranch, ReadyProvider,
    NameValueProvider, ParasoftExternalizable, Searchable {

  /**
   * Message text for the case where a NameValuePair needs a DataSource and none is available.
   */
  protected static final String NL_NO_DATA_SOURCE_AVAILABLE = "No DataSource available for NameValuePair!";
  private static final String NL_INVALID_CLASS_NAME_READ = "Invalid Classname Read!";

  /** Version 1: The class name of the old NameValuePair. */
  private static final String NL_HTTP_HEADER = "webtool.soap.http.HTTPHeader";

  /**
   * Version 2: The class name used when no class name was stored.
   */
  private static final String NL_CURRENT_CLASS_NAME = NameValuePair.class.getName();

  /**
   * Shared by the int version in writeOn/readFrom and the byte version in
   * writeExternal/readExternal. Raising it means both readers must accept the new number, since
   * each rejects anything above VERSION.
   */
  private static final int VERSION = 3;

  /** Name of this NameValuePair. */
  protected String name;
  /** MultiValue object for this NameValuePair. */
  protected MultiValue multiValue;
  /** Branch that this object belongs to. */
  private transient Branch parentBranch = null;

  /**
   * Default constructor.
   */
  public NameValuePair() {
  }

  /**
   * Upgrade constructor
   */
  public NameValuePair(final String name) {
    // The name-only form stores an empty string as the fixed value.
    this(name, "");
  }

  /**
   * Upgrade constructor
   */
  public NameValuePair(final String name, final String value) {
    this(name, new MultiValue(value));
  }

  /**
   * Upgrade constructor
   */
  public NameValuePair(final String name, final String value, final boolean useDataSource,
      final String columnName) {
    this(name, new MultiValue(value, columnName, useDataSource));
  }

  /**
   * Copy constructor.
   *
   * @param other
   *          The other NameValuePair to copy.
   */
  public NameValuePair(final NameValuePair other) {
    // The MultiValue instance is shared, not copied. setMultiValue then makes this new pair its
    // parent branch, so the source pair no longer owns it as parent.
    this(other.getName(), other.getMultiValue());
    setParentBranch(other.getParentBranch());
  }

  /**
   * Create a new NameValuePair with given name and multiValue.
   *
   * @param name
   *          The name.
   * @param multiValue
   *          The multiValue.
   */
  public NameValuePair(final String name, final MultiValue multiValue) {
    // setName runs first so a null name is already stored as "" before the value is attached.
    setName(name);
    setMultiValue(multiValue);
  }

  /**
   * Get the multiValue.
   *
   * @return This object's multiValue.
   */
  public MultiValue getMultiValue() {
    return this.multiValue;
  }

  /**
   * Set this object's multiValue to the given multiValue.
   *
   * @param multiValue
   *          The multiValue.
   */
  public void setMultiValue(final MultiValue multiValue) {
    // The argument must be non-null, because it is immediately made a child of this pair through
    // setParentBranch.
    this.multiValue = multiValue;
    this.multiValue.setParentBranch(this);
  }

  /**
   * Calls setToLastValue on the multiValue.
   */
  public void setToLastValue() {
    this.multiValue.setToLastValue();
  }

  /**
   * Calls setToSecondToLastValue on the multiValue.
   */
  public void setToSecondToLastValue() {
    this.multiValue.setToSecondToLastValue();
  }

  /**
   * Return the selected option test value object for the multi value.
   *
   * @return the test value
   */
  public TestValue getSelectedValue() {
    return this.multiValue.getSelectedTestValue();
  }

  /**
   * Get the name of this object.
   *
   * @return The name of this object.
   */
  @Override
  public String getName() {
    return this.name;
  }

  /**
   * Set the name of this object.
   *
   * @param newName
   *          The new name of this object.
   */
  @Override
  public void setName(String newName) {
    if (newName == null) {
      newName = "";
    }
    this.name = newName;
  }

  /**
   * Get the actual value of this object. Note that the actual value of this
   * object is the static value set for this NameValuePair. The
   * <code>getValue()</code> method will return the value selected for the
   * IBatchContext passed in.
   *
   * An empty string will be returned if no fixed value is found.
   *
   * @return The actual value of this object.
   */
  public String getActualValue() {
    // The fixed option is read even when another option is selected. It is evaluated with a null
    // context, so no data source row or script context is used.
    TestValue testValue = this.multiValue.getFixedTestValue();
    String actualValue = "";
    // check null
    if (testValue != null) {
      actualValue = testValue.getValue(null);
    }
    return actualValue;
  }

  /**
   * Same as calling getValue(context,false);
   *
   * @param context
   *          IBatchContext
   * @return The value for the provided context.
   */
  public String getValue(final IBatchContext context) {
    return getValue(context, false);
  }

  /**
   * Get the value that will be used for the provided IBatchContext. If
   * includeScriptingMarkers is true, the stubbed value with scripting markers
   * is returned; otherwise the value for the given context is returned.
   *
   * @param context
   *          The context to use for the parameterized value or other context
   *          specific values to use for script evaluation.
   * @param includeScriptingMarkers
   *          Indicate whether or not to return the stubbed value with
   *          scripting markers.
   * @return The value for the provided context.
   */
  public String getValue(final IBatchContext context,
                         final boolean includeScriptingMarkers) {
    final String value;
    if (includeScriptingMarkers) {
      // The stubbed value with markers does not depend on the context, so the context may be null
      // when markers are requested.
      value = this.multiValue.getStubbedValueWithMarker();
    } else {
      value = this.multiValue.getValue(context);
    }

    return value;
  }

  /**
   * Get the stubbed string value.
   *
   * See MultiValue.getStubbedValue() for more information.
   *
   * @return The stubbed value for this NameValuePair.
   */
  public String getStubbedValue() {
    return this.multiValue.getStubbedValue();
  }

  /**
   * Get the value that will be used for the provided context. If markersOnly
   * is true, the stubbed value as URI is returned. See
   * MultiValue.getStubbedValueAsURI() for details.
   *
   * @param context
   *          The context to content specific values from.
   * @param markersOnly
   *          Whether to return the stubbed value as URI.
   * @return the value
   */
  public String getValueAsURI(final IBatchContext context,
                              final boolean markersOnly) {
    final String value;
    if (markersOnly) {
      value = this.multiValue.getStubbedValueAsURI();
    } else {
      value = this.multiValue.getValue(context);
    }
    return value;
  }

  /**
   * Set the fixed value of this object. A <code>null</code> value is stored
   * as an empty string.
   *
   * @param newValue
   *          The new value for this object.
   */
  @Override
  public void setValue(String newValue) {
    if (newValue == null) {
      newValue = "";
    }
    // A pair built by the default constructor has no MultiValue yet. One is created on first use
    // so the fixed value has a place to live.
    if (this.multiValue == null) {
      setMultiValue(new MultiValue());
    }
    this.multiValue.getFixedTestValue().setValue(newValue);
  }

  /**
   * Determine if this NameValuePair is using a parameterized value
   * substitution.
   *
   * @return true if this NameValuePair is parameterized substitution is used.
   */
  public boolean isParameterized() {
    return this.multiValue.isParameterized();
  }

  /**
   * Return true if any of the options include a script that should be evaluated
   * for this name value provider.
   */
  public boolean isScripted() {
    return this.multiValue.isScripted();
  }

  /**
   * Same as getUseDataSource
   *
   * @param dataColumns
   *          The search columns to match
   * @return true if this tool should use data from the datasource given a set of column names.
   */
  public boolean isUsingDataSource(final Set<String> dataColumns) {
    return getUseDataSource(dataColumns);
  }

  /**
   * Decides whether or not this tool should use data or a default value given a
   * set of available data columns.
   *
   * @param dataColumns
   *          The columns available in this datasource.
   * @return true if this tool should use data from the datasource
   */
  public boolean getUseDataSource(final Set<String> dataColumns) {
    return this.multiValue.isUsingDataSource(dataColumns);
  }

  /**
   * Add a new TestValue to this NameValuePair's MultiValue. The TestValue
   * contains a value to use for this Parameter, the column name to obtain the
   * value from, or definition of script evaluation step.
   *
   * @param testValue
   *          The TestValue object to use.
   */
  public void addOptionValue(final TestValue testValue) {
    this.multiValue.add(testValue);
  }

  /**
   * Create a reasonable GUI representation of this object. The name of this
   * name value pair will be a separate editable JTextField.
   *
   * Objects passed in will be used to determine what DataSource access should
   * be allowed. An object implementing ToolControlDataSourceUser should provide
   * list of columns that this NameValuePair can use.
   *
   * @param userAndCreator An optional object that implements one or both of ToolControlDataSourceUser,
   *         NameValuePairCreator, or both
   *
   * @return A new JPanel containing the GUI objects. Never <code>null</code>.
   */
  public Component createControl(final Branch userAndCreator) {
    return createControl(userAndCreator, true, true);
  }

  /**
   * Create a reasonable GUI representation of this object. Using the flags, you
   * can determine if the name will be shown at all. If the name is shown, then
   * the name is editable.
   *
   * Objects passed in will be used to determine what DataSource access should
   * be allowed. An object implementing ToolControlDataSourceUser should provide
   * list of columns that this NameValuePair can use.
   *
   * @param userAndCreator An optional object that implements one or both of ToolControlDataSourceUser,
   * NameValuePairCreator or both
   * @param showName
   *          A flag indicating if the name should be included in the control.
   * @param showLabel
   *          A flag indicating if a value label should be included in the
   *          control.
   *
   * @return A new JPanel containing the GUI objects. Never <code>null</code>.
   */
  public Component createControl(final Branch userAndCreator,
                                final boolean showName, final boolean showLabel) {
    return new NameValuePairControl(this, userAndCreator, showName, showLabel);
  }

  /**
   * Create a reasonable GUI representation of this object.
   *
   * Objects passed in will be used to determine what DataSource access should
   * be allowed. An object implementing ToolControlDataSourceUser should provide
   * list of columns that this NameValuePair can use.
   *
   * @param userAndCreator An optional object that implements one or both of ToolControlDataSourceUser,
   * NameValuePairCreator or both
   * @param usePairNameAsLabel
   *          If true, the name of this name value provider will be shown as a
   *          label preceding the option select.
   *
   * @return A new JPanel containing the GUI objects. Never <code>null</code>.
   */
  public Component createControl(final Branch userAndCreator,
                                 final boolean usePairNameAsLabel) {
    return new NameValuePairControl(this, userAndCreator, false, false, usePairNameAsLabel);
  }

  /**
   * Copy the properties specified in other into this object by value.
   *
   * @param other
   *          Copy source object
   */
  public boolean attemptSetValue(final Object other) {
    // Returns true for any NameValuePair argument, even if the MultiValue copy fails. In that case
    // this pair keeps an empty MultiValue and the failure is only logged.
    boolean success = false;
    if (other instanceof NameValuePair) {
      final NameValuePair otherNVP = (NameValuePair) other;

      // The fields are assigned directly, so setName's null-to-"" rule is bypassed; the parent
      // branch of the copied MultiValue is wired after the copy.
      this.name = otherNVP.name; // copy by reference

      try {
        this.multiValue = (MultiValue) CopyUtil.copy(otherNVP.multiValue);
      } catch (CopyFailedException cfe) {
        this.multiValue = new MultiValue();
        AppLogger.logException(cfe);
      }
      if (this.multiValue != null) {
        this.multiValue.setParentBranch(this);
      }

      success = true;
    }
    return success;
  }

  public String getLiteralRepresentation() {
    return this.multiValue.getLiteralRepresentation();
  }

  public String getDisplayValue() {
    return this.multiValue.displayString();
  }

  /**
   * Set the parent branch of this object.
   *
   * @param parentBranch
   *          The parent of this object.
   */
  @Override
  public void setParentBranch(final Branch parentBranch) {
    this.parentBranch = parentBranch;
  }

  /**
   * Obtain the parent branch of this object.
   *
   * @return The parent branch of this object.
   */
  @Override
  public Branch getParentBranch() {
    return this.parentBranch;
  }

  /**
   * Get the "programmer friendly name" of this object.
   *
   * @return The debug name of this object.
   */
  @Override
  public String toString() {
    // Shows the fixed value, not the selected or context-dependent one.
    return this.name + ": " + getActualValue();
  }

  /**
   * Test this object for equality against the passed in object o.
   *
   * @param o
   *          The object to test for equality.
   *
   * @return true if the objects are equivalent; false if the objects are not
   *         equivalent.
   */
  @Override
  public boolean equals(final Object o) {
    // Make sure objects are the same class:
    if (!(o instanceof NameValuePair)) {
      // The instanceof test lets a subclass instance compare equal to a plain NameValuePair with
      // the same name and MultiValue.
      return false;
    }
    final NameValuePair nameValuePair = (NameValuePair) o;

    // Check name and value:
    if (!StringUtil.equals(this.name, nameValuePair.name)
            || !this.multiValue.equals(nameValuePair.multiValue)) {
      return false;
    }

    // Objects are equivalent:
    return true;
  }

  /**
   * Obtain the ready state of this component.
   *
   * @return <code>true</code> if this object is ready for use,
   *         <code>false</code> otherwise
   */
  @Override
  public boolean isReady() {
    return this.multiValue.isReady();
  }

  /**
   * Load an instance of this object from a stream.
   *
   * @param in
   *          The stream to use for loading.
   *
   * @exception IOException
   *              I/O error.
   * @exception ClassNotFoundException
   *              Unknown class.
   */
  public static NameValuePair readFrom(final SerializationInput in, final Branch parent)
      throws IOException, ClassNotFoundException {
    // Reads the outer header written by writeOn: an int version, then a class name, then the
    // object body, then the end marker. The body carries its own byte version, which readExternal
    // checks separately.
    NameValuePair nameValuePair = null;
    // Start class:
    in.startClass();
    // Read version number:
    final int version = in.readIntVersion();
    // Check for a valid version number:
    if (version > VERSION || version < 1) {
      throw new UnsupportedVersion(version);
    }
    // Read the class name.
    String className = in.readClassName();
    try {
      switch (version) {
        case 1:
          // Version 1 streams were written under the old header class name. Any other name is
          // rejected, and the object is always read as a plain NameValuePair.
          if (className.equals(NL_HTTP_HEADER)) {
            nameValuePair = new NameValuePair();
            nameValuePair.setParentBranch(parent);
            nameValuePair.readExternal(in);
          } else {
            throw new IOException(NL_INVALID_CLASS_NAME_READ);
          }
          break;
        case 2:
        case 3:
          // Version 2 ignores the stored class name and always creates this class. Version 3
          // instantiates the stored class reflectively, so every subclass written out needs an
          // accessible no-argument constructor.
          if (version < 3) {
            className = NL_CURRENT_CLASS_NAME;
          }
          try {
            final Class<?> nameValuePairClass = Class.forName(className);
            nameValuePair = (NameValuePair) nameValuePairClass.newInstance();
            // The parent is set before readExternal so that objects read from the stream can
            // already see it.
            nameValuePair.setParentBranch(parent);
            nameValuePair.readExternal(in);
          } catch (final InstantiationException e) {
            throw new IOException(e.getMessage());
          } catch (final IllegalAccessException e) {
            throw new IOException(e.getMessage());
          }
          break;
        default:
          // Unreachable while VERSION is 3, because the range check above already limits the value
          // to 1..3.
          throw new UnsupportedVersion(version);
      } // end switch (version)
    } finally {
      // Read end class marker:
      in.endClass();
    }
    return nameValuePair;
  }

  /**
   * Load an instance of this object from a stream.
   *
   * @param in
   *          The stream to use for loading.
   *
   * @exception IOException
   *              I/O error.
   * @exception ClassNotFoundException
   *              Unknown class.
   */
  @Override
  public void readExternal(final SerializationInput in) throws IOException,
                                                               ClassNotFoundException {
    // Read version:
    final int version = in.readByteVersion();

    // Check for a valid version number:
    if (version > VERSION || version < 1) {
      throw new UnsupportedVersion(version);
    }

    // Perform correct action based on version:
    switch (version) {
      case 1:
        // Read header value, useDataSource, and columnName:
        // these are all stored in multiValue created later
        break;

      // Field order differs by version and must match the stream exactly. Version 3 has the name
      // first, then the MultiValue. Version 2 has the MultiValue first and the name after it.
      // Version 1 has no MultiValue, only plain fields.
      case 3:
        // This read does not pass through setName, so the value is stored as read.
        this.name = in.readUTF("name");
        // Fall through.

      case 2:
        setMultiValue(MultiValue.readFrom(in,this));
        break;

      default:
        // We should never get this case.
        throw new UnsupportedVersion(version);
    } // end switch (version)

    // Older streams store the name after the switch's data, so it is read here. For version 1 this
    // comes before the value, useDataSource and columnName fields.
    if (version < 3) {
      setName(FileUtil.readUTF(in, "name"));
    }

    // Version 1 held a single value plus an optional column. It is rebuilt as a MultiValue with a
    // fixed option and a parameterized option, and the stored flag picks between them.
    if (version == 1) {
      final String value = FileUtil.readUTF(in, "value");
      final boolean useDataSource = in.readBoolean("useDataSource");
      final String columnName = FileUtil.readUTF(in, "columnName");
      final StringTestValue sValue = new StringTestValue(value);
      final ParameterizedTestValue pValue = new ParameterizedTestValue(columnName);
      setMultiValue(new MultiValue());
      multiValue.setFixedTestValue(sValue);
      multiValue.setParameterizedTestValue(pValue);
      // -2 selects the parameterized value, -1 the fixed value
      multiValue.setSelectedIndex(useDataSource ? -2 : -1);
    }
  }

  /**
   * Write this instance of the object to a stream.
   *
   * @param out
   *          The stream to use to write a representation of this object.
   *
   * @exception IOException
   *              I/O error.
   */
  public final void writeOn(final SerializationOutput out) throws IOException {
    // Mark start of the class:
    out.startClass(this);
    // Write version number:
    out.writeIntVersion(VERSION);
    // Write class name:
    out.writeClassName();
    // Write internal class representation:
    writeExternal(out);
    // Mark end of the class:
    out.endClass();
  }

  /**
   * Write this instance of the object to a stream.
   *
   * @param out
   *          The stream to use to write a representation of this object.
   *
   * @exception IOException
   *              I/O error.
   */
  @Override
  public void writeExternal(final SerializationOutput out) throws IOException {
    // Write version:
    out.writeByteVersion(VERSION);

    // Write object data:
    out.writeUTF(this.name, "name");

    // Written after the name, matching the version 3 read order in readExternal.
    this.multiValue.writeOn(out);
  }

  /**
   * Create an instance of a NameValuePair possibly of a NameValuePairCreator.
   *
   * @param creator
   * @return a never-null NameValuePair instance
   */
  public static NameValuePair createNameValuePair(final NameValuePairCreator creator) {
    // Creators that use custom encoders get an EncodedMultiValue. NameValuePairControl only shows
    // encoding controls when it sees one.
    if (creator instanceof CustomEncoderUser) {
      return createNameValuePair(creator, "", new EncodedMultiValue());
    } else {
      return createNameValuePair(creator, "", new MultiValue());
    }
  }

  /**
   * Create an instance of a NameValuePair possibly of a NameValuePairCreator.
   *
   * @param creator
   *          the creator to use
   * @param name
   * @param multiValue
   * @return a never-null NameValuePair instance
   */
  public static NameValuePair createNameValuePair(final NameValuePairCreator creator,
                                                  final String name,
                                                  final MultiValue multiValue) {
    NameValuePair pair = null;
    if (creator != null) {
      // The creator may return a subclass. Its initial MultiValue is replaced only when one is
      // supplied; with a null multiValue, the creator's own MultiValue is kept.
      pair = creator.create(name, "");
      if (multiValue != null) {
        pair.setMultiValue(multiValue);
      }
    } else {
      // Create a default instance of a name-value pair
      pair = new NameValuePair(name, multiValue);
    }
    return pair;
  }

  /**
   * Get UserMethod for the selected value (if any)
   * @return UserMethod of the selected value, null if there is no selected value
   */
  public UserMethod getUserMethod() {
    // Returns null when no option is selected.
    TestValue value = getSelectedValue();
    if (value != null) {
      return value.getUserMethod();
    }
    return null;
  }

  public void updateColumnNames(final ToolControlDataSourceUser user) {
    multiValue.getParameterizedTestValue().updateColumnNames(user);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public List<SearchField> getSearchFields() {
    return MultiValue.getSearchFields(this.multiValue, this.name);
  }

  public static List<SearchField> getNameSearchFields(final NameValuePair value, final String fixedFieldName,
    final String displayFieldName) {
    final List<SearchField> searchFields = new ArrayList<SearchField>();

    // The field reads and writes the given pair's name directly, so a search-and-replace edits the
    // pair itself. A null replacement becomes "" through setName.
    searchFields.add(new SearchField(fixedFieldName, displayFieldName) {
      @Override
      public String getValue() {
        return value.getName();
      }

      @Override
      public void setValue(final String stringValue) {
        value.setName(stringValue);
      }
    });

    return searchFields;
  }

  public static List<SearchField> getValueSearchFields(final NameValuePair value, final String fixedFieldName,
    final String displayFieldName) {
    return MultiValue.getSearchFields(value.getMultiValue(), fixedFieldName, displayFieldName);
  }

}
