package webtool.data;

import com.ellelia.data.ToolControlDataSourceUser;
import com.ellelia.data.VirtualDataSourceIndex;
import com.ellelia.data.VirtualDataSourceOwner;
import com.ellelia.scripting.UserMethod;
import com.ellelia.tool.BatchVariableResolver;
import com.ellelia.tool.IBatchContext;
import com.ellelia.util.AppLogger;
import com.ellelia.util.Branch;
import com.ellelia.util.BranchUtil;
import com.ellelia.util.ParasoftExternalizable;
import com.ellelia.util.ReadyProvider;
import com.ellelia.util.RelocatableBranch;
import com.ellelia.util.SearchField;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.VariableResolver;
import com.ellelia.util.VariableResolverUtil;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * MultiValue is used to abstract multi-faceted values in webtool.
 */
public class MultiValue implements RelocatableBranch, ReadyProvider, ParasoftExternalizable
{
	private static final int VERSION = 4;
	private static final String NL_PASSWORD_MULTIVALUE = "webtool.data.PasswordMultiValue";
	/**
	 * Selection encoding: -1 selects the fixed value, -2 the parameterized value, and 0 or more
	 * indexes the additional values list.
	 */
	public static final int FIXED_INDEX = -1;
	public static final int PARAMETERIZED_INDEX = -2;
	private static final int DEFAULT_SELECTED_INDEX = -1;

	private TestValue fixedValue;
	private ParameterizedTestValue parameterizedValue;
	private List<TestValue> values;

	/**
	 * Defaults to true and is persisted only from stream version 4 on; older streams leave it at
	 * true.
	 */
	private boolean shouldAttack = true;

	protected int selectedIndex;

	/**
	 * Not serialized; readFrom sets it from the caller's parent.
	 */
	private transient Branch parentBranch;
	protected transient String _externalName;

	public MultiValue()
	{
		this("");
	}

	public MultiValue(Branch parentBranch)
	{
		this("", parentBranch);
	}

	public MultiValue(List<DualControlOption> options)
	{
		this();
		if (options != null)
		{
			for (DualControlOption option : options)
			{
				add(option.getValue());
			}
		}
	}

	public MultiValue(String fixedValue)
	{
		this(fixedValue, null);
	}

	public MultiValue(String fixedValue, Branch parentBranch)
	{
		this(fixedValue, null, false);
		setParentBranch(parentBranch);
	}

	public MultiValue(TestValue fixedValue)
	{
		this(fixedValue, null, false);
	}

	public MultiValue(TestValue fixedValue, Branch parentBranch)
	{
		this(fixedValue, null, false);
		setParentBranch(parentBranch);
	}

	public MultiValue(TestValue fixedValue, ParameterizedTestValue paramValue, boolean parameterized)
	{
		// The flag only chooses which slot starts selected; both values are kept either way.
		this(fixedValue, paramValue, null, parameterized ? PARAMETERIZED_INDEX : FIXED_INDEX);
	}

	public MultiValue(String fixedValue, String columnName, boolean parameterized)
	{
		this(new StringTestValue(fixedValue), new ParameterizedTestValue(columnName), parameterized);
	}

	public MultiValue(TestValue fixedValue, ParameterizedTestValue parameterizedValue,
		List<TestValue> values, int selectedIndex)
	{
		// Nulls are replaced with empty values, so fixedValue and parameterizedValue are non-null
		// after construction. The values list is kept as given, not copied.
		if (fixedValue == null)
			fixedValue = new StringTestValue("");
		if (parameterizedValue == null)
			parameterizedValue = new ParameterizedTestValue("");
		this.fixedValue = fixedValue;
		this.parameterizedValue = parameterizedValue;
		if (values == null)
			values = new ArrayList<TestValue>();
		this.values = values;
		this.selectedIndex = selectedIndex;
		// Reparents the fixed and additional values to this MultiValue so they can walk up the
		// branch tree; parameterizedValue is not reparented here.
		setParentBranchOfValues();
	}

	private void setParentBranchOfValues()
	{
		setParentBranchOfValue(fixedValue);
		for (TestValue value : values)
		{
			setParentBranchOfValue(value);
		}
	}

	private void setParentBranchOfValue(TestValue value)
	{
		if (value instanceof RelocatableBranch)
			((RelocatableBranch)value).setParentBranch(this);
	}

	public static void convertToPasswordFixedValue(MultiValue mv)
	{
		// Already a password value: nothing changes. Otherwise the current text is carried into
		// the new PasswordTestValue.
		if (!(mv.getFixedTestValue() instanceof PasswordTestValue))
		{
			String pass = mv.getFixedTestValue().getValue(null);
			mv.setFixedTestValue(new PasswordTestValue(pass));
		}
	}

	public static MultiValue createPasswordValue(Branch branch)
	{
		return new MultiValue(new PasswordTestValue(), branch);
	}

	public static MultiValue createFromLiteralRepresentation(String literalRep, Branch parent)
	{
		boolean isParam = false;
		// A literal becomes parameterized only if it is a single variable reference naming a
		// column of the enclosing data source user. Otherwise, including when no such user exists,
		// the whole literal is stored as fixed text.
		String varName = VariableResolverUtil.getSingleVariableName(literalRep);
		if (varName != null)
		{
			ToolControlDataSourceUser user = (ToolControlDataSourceUser)BranchUtil.getBranch(
				parent, ToolControlDataSourceUser.class);
			if (user != null)
			{
				isParam = VariableResolverUtil.isUsingAccessorForColumns(new HashSet(user.getColumnNames()),
					Collections.singleton(varName));
			}
		}
		MultiValue mv = new MultiValue(parent);
		if (isParam)
		{
			mv.setParameterizedTestValue(new ParameterizedTestValue(varName));
			mv.selectParameterizedValue();
		}
		else
		{
			mv.setFixedValue(literalRep);
		}
		return mv;
	}

	public TestValue getFixedTestValue()
	{
		return fixedValue;
	}

	public String getFixedValue()
	{
		return fixedValue.getValue(null);
	}

	/**
	 * Sets the fixed option value.
	 * @param value The new fixed value.
	 */
	public void setFixedValue(String value)
	{
		// Reuses the existing TestValue, so its concrete type, for example PasswordTestValue, is
		// kept.
		if (fixedValue != null)
			fixedValue.setValue(value);
		else
			fixedValue = new StringTestValue(value);
		setParentBranchOfValue(fixedValue);
	}

	public void setFixedTestValue(TestValue fixedValue)
	{
		this.fixedValue = fixedValue;
		setParentBranchOfValue(fixedValue);
	}

	public ParameterizedTestValue getParameterizedTestValue()
	{
		return parameterizedValue;
	}

	public void setColumnName(String column)
	{
		parameterizedValue.setColumn(column);
	}

	/**
	 * Gets the column name of the parameterized option.
	 * @return The column name of the parameterized option.
	 */
	public String getColumnName()
	{
		return parameterizedValue.getColumn();
	}

	public void setParameterizedTestValue(ParameterizedTestValue parameterizedValue)
	{
		this.parameterizedValue = parameterizedValue;
	}

	public String getLiteralRepresentation()
	{
		return getSelectedTestValue().getLiteralRepresentation();
	}

	/**
	 * Returns the most appropriate String used to represent a TestValue.
	 * Specifically, the default is to return the actual value but if appropriate, subclasses may return
	 * information like column data or scripted methods.
	 * @return The most appropriate String to represent the TestValue.
	 */
	public String displayString()
	{
		return getSelectedTestValue().displayString();
	}

	/**
	 * Returns the formatted display String.
	 * @return The formatted display String.
	 */
	public String getFormattedDisplayString()
	{
		// Fixed values are quoted, parameterized ones are shown as ${column}, and scripted ones as
		// a bracketed label. Any other selection is logged and yields "".
		if (isFixed())
			return new StringBuilder("\"").append(
				getSelectedTestValue().displayString()).append("\"").toString();
		else if (isParameterized())
			return new StringBuilder("${").append(getColumnName()).append("}").toString();
		else if (isScripted())
			return new StringBuilder("<").append(DataConstants.get("scripted.value")).append(">").toString();
		else
			AppLogger.firewall("Unexpected MultiValue type");
		return "";
	}

	/**
	 * Returns <code>true</code> if the selected value is scripted,
	 * otherwise returns <code>false</code>.
	 *
	 * @return <code>true</code> if the selected value is scripted.
	 */
	public boolean isScripted()
	{
		return getSelectedTestValue().isScripted();
	}

	/**
	 * Returns true if the selected value is parameterized.
	 * @return True if the selected value is parameterized. False otherwise.
	 */
	public boolean isParameterized()
	{
		if (selectedIndex == PARAMETERIZED_INDEX)
			return true;
		return false;
	}

	/**
	 * Returns True if selected value is using a data source extracted value. False otherwise.
	 * @return True if selected value is using a data source extracted value. False otherwise.
	 */
	public boolean isExtracted()
	{
		boolean ret = false;
		// True only for a parameterized selection whose column is among the additional columns the
		// owning virtual data source declares for this value. A missing owner, index or column
		// list gives false.
		if (isParameterized())
		{
			VirtualDataSourceOwner owner = (VirtualDataSourceOwner)BranchUtil.getBranch(
				this, VirtualDataSourceOwner.class);
			if (owner != null)
			{
				VirtualDataSourceIndex index = owner.getIndex(this);
				if (index != null)
				{
					List<String> columnNames = owner.getAdditionalColumnNames(index);
					if (columnNames != null)
					{
						ret = columnNames.contains(getColumnName());
					}
				}
			}
		}
		return ret;
	}

	/**
	 * Returns true if the selected value is fixed.
	 * @return True if the selected value is fixed. False otherwise.
	 */
	public boolean isFixed()
	{
		if (selectedIndex == FIXED_INDEX)
			return true;
		return false;
	}

	public int getSelectedIndex()
	{
		return selectedIndex;
	}

	public void setSelectedIndex(int selectedIndex)
	{
		this.selectedIndex = selectedIndex;
	}

	/**
	 * Uses the same index encoding as selectedIndex. The parameterized slot rejects anything but
	 * ParameterizedTestValue, and a non-negative index must already exist in the list.
	 */
	public void setValueAt(int index, TestValue value)
	{
		switch (index)
		{
		case PARAMETERIZED_INDEX:
			if (value instanceof ParameterizedTestValue)
			{
				setParameterizedTestValue((ParameterizedTestValue)value);
			}
			else
			{
				throw new IllegalArgumentException();
			}
			break;
		case FIXED_INDEX:
			setFixedTestValue(value);
			break;
		default:
			values.set(index, value);
			setParentBranchOfValue(value);
			break;
		}
	}

	public int getNumAdditionalValues()
	{
		return values.size();
	}

	public TestValue getAdditionalValueAt(int index)
	{
		return values.get(index);
	}

	protected TestValue getValueAt(int index)
	{
		switch (index)
		{
		case PARAMETERIZED_INDEX:
			return parameterizedValue;
		case FIXED_INDEX:
			return fixedValue;
		default:
			// Out-of-range indexes throw from List.get.
			return values.get(index);
		}
	}

	public TestValue getSelectedTestValue()
	{
		return getValueAt(selectedIndex);
	}

	/**
	 * Get the currently selected value.
	 * @param context An optional batch context if called from a running engine
	 * @return The currently selected value.
	 */
	public String getValue(IBatchContext context)
	{
		// Variables are resolved after the selected value is read. With a batch context the tool
		// is the resolving branch; otherwise this MultiValue is.
		String ret = getSelectedTestValue().getValue(context);

		// Resolve the variables.
		try
		{
			Branch branch = context != null ? context.getTool() : this;
			VariableResolver vr = context != null ? new BatchVariableResolver(context) :
				VariableResolverUtil.getVariableResolver(branch);
			ret = VariableResolverUtil.resolve(ret, vr, branch);
		}
		catch (ParseException e)
		{
			// On a parse error the unresolved text is still returned, after the error is reported.
			if (context != null)
				context.reportFatalError(e);
			else
				AppLogger.showMessage(e.getMessage());
		}
		return ret;
	}

	/**
	 * Gets the stubbed value inside a stub marker.
	 * @return The stubbed value inside a stub marker.
	 */
	public String getStubbedValueWithMarker()
	{
		return getSelectedTestValue().getStubbedValueWithMarker();
	}

	/**
	 * Gets the string for the stubbed value.
	 * @return String for the stubbed value.
	 */
	public String getStubbedValue()
	{
		return getSelectedTestValue().getStubbedValue();
	}

	/**
	 * Gets the string for the stubbed value as a URI.
	 * @return String for the URI value of the stubbed value.
	 */
	public String getStubbedValueAsURI()
	{
		return getSelectedTestValue().getStubbedValueAsURI();
	}

	/**
	 * @see ReadyProvider#isReady()
	 */
	@Override
	public boolean isReady()
	{
		return getSelectedTestValue().isReady();
	}

	public void add(TestValue value)
	{
		values.add(value);
		setParentBranchOfValue(value);
	}

	public void insert(TestValue value, int index)
	{
		// Only positions inside the list are accepted; appending at size() is rejected here and
		// needs add().
		if (index <  values.size())
		{
			values.add(index, value);
			// Shifts the selection so the same value stays selected: with selectedIndex 2, an
			// insert at 1 makes it 3. Negative selections are never shifted.
			if (index <= selectedIndex)
				selectedIndex++;
			setParentBranchOfValue(value);
		}
		else
		{
			String NL_MSG = new StringBuilder("Index, ").append(index).append(", is out of bounds.").toString();
			AppLogger.firewall(NL_MSG);
		}
	}

	public void remove(TestValue value)
	{
		// The fixed slot cannot be emptied, so it is reset to an empty string value and the
		// selection is left as is.
		if (value == fixedValue)
		{
			fixedValue = new StringTestValue("");
		}
		else
		{
			// Captured before removal, because the index may point at a different value or past
			// the end afterwards.
			boolean wasSelected = (value == getSelectedTestValue());
			int removedIndex = values.indexOf(value);
			boolean removed = values.remove(value);
			if (removed)
			{
				// Removing the selected additional value falls back to the fixed value.
				if (wasSelected)
					selectFixedValue();
				else if (removedIndex < selectedIndex)
					selectedIndex--;
			}
		}
	}

   /**
    * Sets the parent branch.
    * @param branch
    */
   @Override
   public void setParentBranch(Branch branch)
   {
      parentBranch = branch;
   }

   /**
    * Gets the parent branch.
    * @return The parent branch.
    */
   @Override
   public Branch getParentBranch()
   {
      return parentBranch;
   }

   /**
    * Reads password values from the legacy PasswordMultiValue serialized form.
    * @param in The SerializationInput.
    * @throws java.io.IOException
    * @throws ClassNotFoundException if an error occurs.
    */
   private void readPasswordMultiValue(SerializationInput in)
	   throws IOException, ClassNotFoundException
   {
	   // The legacy wrapper's version precedes the nested MultiValue body. The trailing
	   // savePassword flag is read and ignored.
	   int v = in.readByteVersion();
		if (v < 1 || v > 4)
			throw new UnsupportedVersion(v);

		readExternal(in);

		switch (v)
		{
			case 1:
				in.readBoolean("savePassword");
				break;
			default:
				throw new UnsupportedVersion(v);
		}
   }

	/**
	 * @see ParasoftExternalizable#readExternal(SerializationInput)
	 */
	@Override
	public void readExternal(SerializationInput in) throws IOException, ClassNotFoundException
	{
		int v = in.readByteVersion();
		if (v < 1 || v > VERSION)
			throw new UnsupportedVersion(v);

		// Version 4 adds shouldAttack and then falls through. Version 2 carries an extra string
		// that is read and discarded. Version 1 has neither.
		switch (v)
		{
			case 1:
				break;
			case 4:
				shouldAttack = in.readBoolean("shouldAttack", true);
			/* no break */
			case 2:
			case 3:
			{
				if (v < 3)
					in.readString("");
				break;
			}
			default:
				throw new UnsupportedVersion(v);
		}

		// The external name must be set before this call; it matches the name writeExternal passes
		// to the fixed value.
		fixedValue = TestValue.readFrom(in, this, _externalName);
		parameterizedValue = (ParameterizedTestValue)TestValue.readFrom(in, this);
		selectedIndex = in.readByte("selectedIndex", FIXED_INDEX);

		// The list is rebuilt from the stream; absent fields default to a fixed selection with no
		// additional values.
		int size = in.readByte("valuesSize", 0);
		values = new ArrayList<>();
		for (int i = 0; i < size; i++)
		{
			values.add(TestValue.readFrom(in, this));
		}
	}

	public static MultiValue readFrom(SerializationInput in, Branch parent)
		throws IOException, ClassNotFoundException
	{
		return readFrom(in, parent, null);
	}

	public static MultiValue readFrom(SerializationInput in, Branch parent, String externalName)
		throws IOException, ClassNotFoundException
	{
		in.startClass();
		int v = in.readByteVersion();
		if (v != 1)
			throw new UnsupportedVersion(v);

		MultiValue value;
		String className;
		try
		{
			className = in.readClassName();

			// The legacy password class is not loaded. It becomes a plain MultiValue with a
			// PasswordTestValue fixed value.
			if (className.equals(NL_PASSWORD_MULTIVALUE))
			{
				value = MultiValue.createPasswordValue(parent);
			}
			else
			{
				// Any other class is created through its no-arg constructor, so subclasses need an
				// accessible one. A class that is not a MultiValue fails at the cast.
				Class<?> toolClass = Class.forName(className);
				value = (MultiValue)toolClass.newInstance();
				value.setParentBranch(parent);
			}
		}
		catch (IllegalAccessException e1)
		{
			throw new IOException(e1);
		}
		catch (InstantiationException e2)
		{
			throw new IOException(e2);
		}

		// at this point, value should contain a value

		value._externalName = externalName;

		// _externalName is assigned just above, so readExternal can pass it to the fixed value.
		if(className.equals(NL_PASSWORD_MULTIVALUE))
			value.readPasswordMultiValue(in);
		else
			value.readExternal (in);
		in.endClass();
		return value;
	}

	/**
	 * @see ParasoftExternalizable#writeExternal(SerializationOutput)
	 */
	@Override
	public void writeExternal(SerializationOutput out) throws IOException
	{
		// Always writes the version 4 layout. The field order must match readExternal's version 4
		// path: shouldAttack, fixed, parameterized, selectedIndex, size, values.
		out.writeByteVersion(VERSION);

		out.writeBoolean(shouldAttack, "shouldAttack", true);
		fixedValue.writeOn(out, _externalName);
		parameterizedValue.writeOn(out);
		out.writeByte(selectedIndex, "selectedIndex", FIXED_INDEX);
		out.writeByte(values.size(), "valuesSize", 0);
		for (TestValue value : values)
		{
			value.writeOn(out);
		}
	}

	public final void writeOn(SerializationOutput out) throws IOException
	{
		writeOn(out, null);
	}

	public final void writeOn(SerializationOutput out, String externalName) throws IOException
	{
		// Envelope read back by readFrom: version 1, class name, then the body. _externalName
		// stays set on this instance after the write.
		out.startClass(this);

		out.writeByteVersion(1);
		out.writeClassName();

		_externalName = externalName;
		writeExternal(out);
		out.endClass();
	}

	/**
	 * Returns <code>true</code> if the selected option value is using a column name from the given set of
	 * columns, otherwise returns <code>false</code>.
	 *
	 * @param columns The set of column names to look for.
	 * @return <code>true</code> if the selected option value is using a column name from the given set of
	 * column names, otherwise returns <code>false</code>.
	 */
	public boolean isUsingDataSource(Set<String> columns)
	{
		return getSelectedTestValue().isUsingDataSource(columns);
	}

	/**
	 * @see Object#equals(Object)
	 */
	@Override
	public boolean equals(Object obj)
	{
		// Requires the exact same class. shouldAttack and the parent branch are not compared.
		if (obj == null || !getClass().equals(obj.getClass()))
			return false;
		MultiValue other = (MultiValue)obj;
		if (fixedValue.equals(other.fixedValue) &&
			parameterizedValue.equals(other.parameterizedValue) &&
			selectedIndex == other.selectedIndex &&
			values.equals(other.values))
			return true;
		return false;
	}

	public void selectFixedValue()
	{
		setSelectedIndex(FIXED_INDEX);
	}

	public void selectParameterizedValue()
	{
		setSelectedIndex(PARAMETERIZED_INDEX);
	}

	public List<DualControlOption> getAdditionalOptions()
	{
		List<DualControlOption> v = new ArrayList<DualControlOption>();
		for (TestValue value : values)
		{
			if (value.getDefaultOption() != null)
				v.add(value.getDefaultOption());
		}

		return v;
	}

	public void setToLastValue()
	{
		int lastIndex = getNumAdditionalValues();
		// With no additional values this gives -1, the fixed selection.
		setSelectedIndex(lastIndex - 1);
	}

	public void setToSecondToLastValue()
	{
		int lastIndex = getNumAdditionalValues();
		// With one additional value this gives -1 (fixed); with none, -2 (parameterized).
		setSelectedIndex(lastIndex - 2);
	}

	public void addScriptedValue()
	{
		// Adds at most one scripted value, detected through each additional value's default
		// option.
		boolean hasScriptedValue = false;
		List<DualControlOption> options = getAdditionalOptions();

		if (options != null)
		{
			for (Object option : options)
			{
				if (option instanceof ScriptedOption)
					hasScriptedValue = true;
			}
		}
		if (!hasScriptedValue)
		{
			this.add(new ScriptedValue());
		}
	}

	public static MultiValue createScriptedValue(String fixedValue, Branch branch)
	{
		MultiValue value = new MultiValue(fixedValue);
		value.setParentBranch(branch);
		value.add(new ScriptedValue());
		return value;
	}

	public List<TestValue> getAllTestValues()
	{
		// Order is fixed, parameterized, then additional values, the same positions
		// setSelectedIndexOverAll takes.
		List<TestValue> ret = new ArrayList<TestValue>();
		ret.add(fixedValue);
		ret.add(parameterizedValue);
		ret.addAll(values);
		return ret;
	}

	public void setSelectedIndexOverAll(int index)
	{
		int selectedIndex;
		// Position 0 is fixed, 1 is parameterized, and k ≥ 2 is additional index k-2; for example,
		// 3 selects additional value 1.
		if (index == 0)
			selectedIndex = FIXED_INDEX;
		else if (index == 1)
			selectedIndex = PARAMETERIZED_INDEX;
		else
			selectedIndex = index - 2;
		setSelectedIndex(selectedIndex);
	}

	public void update(MultiValue newValue)
	{
		// Takes the other instance's objects, including its values list, rather than copies, then
		// reparents the values to this. shouldAttack and _externalName are not copied.
		fixedValue = newValue.fixedValue;
		parameterizedValue = newValue.parameterizedValue;
		values = newValue.values;
		selectedIndex = newValue.selectedIndex;
		parentBranch = newValue.parentBranch;
		setParentBranchOfValues();
	}

	/**
	 * Gets whether or not this value should be attacked. Defaults to true.
	 */
	public boolean getShouldAttack()
	{
		return shouldAttack;
	}

	public void setShouldAttack(boolean attack)
	{
		shouldAttack = attack;
	}

	/**
	 * Overrides toString() so it's a user-consumable string if one wants to display the contents of a
	 * List of MultiValues directly.
	 * @return the currently selected TestValue
	 */
	@Override
	public String toString()
	{
		TestValue value = getSelectedTestValue();
		return String.valueOf(value);
	}

	public static List<SearchField> getSearchFields(final MultiValue value, final String fixedFieldName)
	{
		// Only this overload accepts null.
		if (value == null)
			return Collections.emptyList();
		return getSearchFields(value, fixedFieldName, fixedFieldName);
	}

	public static List<SearchField> getSearchFields(final MultiValue value,
		final String fixedFieldName, final String displayFieldName)
	{
		List<SearchField> searchFields = new ArrayList<SearchField>();

		// Only the field for the current selection is produced, and it reads and writes through
		// the live MultiValue. A selection of no known kind gives an empty list.
		if (value.isFixed())
		{
			searchFields.add(new SearchField(fixedFieldName, displayFieldName)
			{
				@Override
				public String getValue()
				{
					return value.getFixedValue();
				}

				@Override
				public void setValue(String s)
				{
					value.setFixedValue(s);
				}
			});
		}
		else if (value.isParameterized())
		{
			searchFields.add(new SearchField(fixedFieldName, DataConstants.get("column.name", displayFieldName))
			{
				@Override
				public String getValue()
				{
					return value.getColumnName();
				}

				@Override
				public void setValue(String s)
				{
					value.setColumnName(s);
				}
			});
		}
		else if (value.isScripted())
		{
			List<UserMethod> userMethods = value.getUserMethods();
			for (UserMethod userMethod : userMethods)
			{
				List<SearchField> fields =
					userMethod.getSearchFields(fixedFieldName, DataConstants.get("script2", displayFieldName));

				if (!fields.isEmpty())
				{
					searchFields.addAll(fields);
				}
			}
		}

		return searchFields;
	}

	private List<UserMethod> getUserMethods()
	{
		// Only ScriptedValue entries among the additional values contribute.
		List<UserMethod> userMethods = new ArrayList<UserMethod>();

		for (TestValue value : values)
		{
			if (value instanceof ScriptedValue)
			{
				userMethods.add(value.getUserMethod());
			}
		}

		return userMethods;
	}
}
