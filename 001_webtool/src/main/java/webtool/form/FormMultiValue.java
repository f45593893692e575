/*
 * Form field value that keeps six alternative test values in fixed slots of its MultiValue
 * additional-values list (default, extracted, user-defined, index, enabled and scripted) and
 * tracks which slot is selected. The slot constants must match the order in which
 * getAdditionalValues builds the list, and the typed getters cast whatever sits in a slot. Setters
 * replace a slot and can select it in the same call. readExternal appends slots that version 1
 * data lacks so that the indices still line up.
 */
package webtool.form;

import com.ellelia.util.Branch;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import webtool.data.ExtractedTestValue;
import webtool.data.FormInputScriptedOption;
import webtool.data.IntegerTestValue;
import webtool.data.MultiValue;
import webtool.data.ParameterizedTestValue;
import webtool.data.ScriptedValue;
import webtool.data.StringTestValue;
import webtool.data.TestValue;

public class FormMultiValue extends MultiValue
{
	private static final int VERSION = 2;
	
	/**
	 * Indices into the additional-values list, following the add order in getAdditionalValues.
	 */
	private static final int DEFAULT_INDEX = 0;
	private static final int EXTRACTED_INDEX = 1;
	private static final int USER_DEFINED_INDEX = 2;
	private static final int INDEX_INDEX = 3;
	private static final int ENABLED_INDEX = 4;
	private static final int SCRIPTED_INDEX = 5; 

	
	public FormMultiValue()
	{
	}
	
	public FormMultiValue(TestValue fixed, String userDefined, Branch branch)
	{		
		this(fixed, null, false, userDefined, branch);
	}
	
	public FormMultiValue(TestValue fixed, ParameterizedTestValue parameterized, 
		boolean useParam, String userDefined, Branch branch)
	{
		// The fourth argument is -2 when useParam is set and -1 otherwise; without useParam the
		// default slot is then selected explicitly.
		super(fixed, parameterized, getAdditionalValues(userDefined), useParam ? -2 : -1);
		if(!useParam)
			selectDefaultValue();
		
		this.setParentBranch(branch);
	}
	
	/**
	 * Builds the six slots in index order. A null userDefined becomes an empty string value, and
	 * the index slot starts at 0. The scripted slot gets a default option bound to that same
	 * scripted value.
	 */
	private static List<TestValue> getAdditionalValues(String userDefined)
	{
		List<TestValue> v = new ArrayList<TestValue>();
		v.add(new DefaultTestValue());
		
		v.add(new ExtractedTestValue());
		if(userDefined == null)
			userDefined = "";
		v.add(new StringTestValue(userDefined));
		v.add(new IntegerTestValue(0));
		v.add(new EnabledTestValue());
		ScriptedValue newScriptedValue = new ScriptedValue();
		newScriptedValue.setDefaultOption
			(new FormInputScriptedOption(newScriptedValue));
		v.add(newScriptedValue);
		return v;
	}
	
	public boolean isExtracted()
	{
		if(getSelectedIndex() == EXTRACTED_INDEX)
			return true;
		else
			return false;
	}
	
	public ExtractedTestValue getExtractedTestValue()
	{
		return (ExtractedTestValue)getValueAt(EXTRACTED_INDEX);
	}
	
	public void setExtractedTestValue(ExtractedTestValue value, boolean select)
	{
		setTestValue(value, select, EXTRACTED_INDEX);
	}

	public StringTestValue getUserDefinedTestValue() 
	{
		return (StringTestValue)getValueAt(USER_DEFINED_INDEX);
	}
	
	public void setUserDefinedValue(String value, boolean select)
	{
		setUserDefinedTestValue(new StringTestValue(value), select);
	}
		
	public void setUserDefinedTestValue(StringTestValue value, boolean select)
	{
		setTestValue(value, select, USER_DEFINED_INDEX);
	}
		
	public boolean isUserDefined()
	{
		if(getSelectedIndex() == USER_DEFINED_INDEX)
			return true;
		else
			return false;
	}
	
	public void setDefaultTestValue(DefaultTestValue value, boolean select)
	{
		setTestValue(value, select, DEFAULT_INDEX);
	}

	public TestValue getIndexTestValue()
	{
		return getValueAt(INDEX_INDEX);
	}

	public boolean isIndexTestValue()
	{
		if(getSelectedIndex() == INDEX_INDEX)
			return true;
		else
			return false;
	}
	
	public void setIndexTestValue(TestValue value, boolean select)
	{
		setTestValue(value, select, INDEX_INDEX);
	}
	public void selectDefaultValue()
	{
		setSelectedIndex(DEFAULT_INDEX);
	}
	
	public boolean isDefault()
	{
		if(getSelectedIndex() == DEFAULT_INDEX)
			return true;
		else
			return false;
	}
	
	public void selectExtractedValue()
	{
		setSelectedIndex(EXTRACTED_INDEX);
	}

	public void selectUserDefinedValue()
	{
		setSelectedIndex(USER_DEFINED_INDEX);
	}
	public void selectIndexValue()
	{
		setSelectedIndex(INDEX_INDEX);
	}

	public void selectEnabledValue()
	{
		setSelectedIndex(ENABLED_INDEX);
	}

	public void setEnabledValue(boolean selected)
	{
		// Wraps the flag in a new EnabledTestValue and always selects the enabled slot.
		setEnabledTestValue(new EnabledTestValue(selected), true);
	}

	public void setEnabledTestValue(TestValue v, boolean select)
	{
		setTestValue(v, select, ENABLED_INDEX);
	}

	public EnabledTestValue getEnabledTestValue()
	{
		return (EnabledTestValue)getValueAt(ENABLED_INDEX);
	}

	
	public boolean isEnabledTestValue()
	{
		boolean result = getSelectedIndex() == ENABLED_INDEX;
		return result;
	}

	public boolean isScriptedTestValue()
	{
		boolean result = getSelectedIndex() == SCRIPTED_INDEX;
		return result;
	}

	public TestValue getScriptedTestValue()
	{
		return getValueAt(SCRIPTED_INDEX);
	}
	
	public void selectScriptedValue()
	{
		setSelectedIndex(SCRIPTED_INDEX);
	}
	
	public void setScriptedTestValue(TestValue v, boolean select)
	{
		setTestValue(v, select, SCRIPTED_INDEX);
	}
	
	/**
	 * Selection changes before the value is stored. With select false the current selection is
	 * left as it is, even when it already points at this slot.
	 */
	private void setTestValue(TestValue value, boolean select, int index)
	{
		if(select)
			setSelectedIndex(index);
		setValueAt(index, value);
	}
	
	public void writeExternal(SerializationOutput out)
		throws java.io.IOException
	{
		// The version byte precedes the superclass data, and readExternal reads them in the same
		// order.
		out.writeByteVersion(VERSION);
		
		super.writeExternal(out);
	}
	
	public void readExternal(SerializationInput in)
		throws java.io.IOException, java.lang.ClassNotFoundException
	{
		int version = in.readByteVersion();
		if(version < 1 || version > 2)
			throw new UnsupportedVersion(version);
		
		super.readExternal(in);
		
		switch(version)
		{
			default:
				throw new UnsupportedVersion(version);
				
			case 1:
            case 2:
            	if (version < 2)
            	{
            		// Version 1 data may lack the enabled slot. With four stored slots (0 to 3),
            		// the appended value lands at ENABLED_INDEX and the scripted value added next
            		// lands at SCRIPTED_INDEX.
            		if (this.getNumAdditionalValues() <= 4)
		            	add(new EnabledTestValue()); 
		            
		            // older versions have no scripted value; append one so the
		            // stored selection indices stay aligned
            		ScriptedValue newScriptedValue = new ScriptedValue();
            		newScriptedValue.setDefaultOption
						(new FormInputScriptedOption(newScriptedValue));
            		add(newScriptedValue);
            	}
            	
		}
	}
}
