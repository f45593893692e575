/*
 * MonkeyTest is a simple form test that keeps an ordered list of input values plus an action,
 * target, submit-processing flag and data source name. copyTest builds one from a test recorded on
 * a Form, keeping only the inputs whose value differs from the default. writeOn and readFrom
 * serialize it as a type id byte followed by a versioned body, and readExternal can still read
 * every older layout. applyValues pushes the values into a scripted form through a
 * FlexibleProvider. matchPossible decides whether a test recorded against one form signature can
 * be replayed on a changed form.
 */
package webtool.monkey;

import FESI.Exceptions.EcmaScriptException;

import com.ellelia.data.DataSource;
import com.ellelia.data.DataSourceException;
import com.ellelia.data.DataSourceUser;
import com.ellelia.data.DataSourceUserVisitor;
import com.ellelia.file.FileUtil;
import com.ellelia.tool.TopBatchContext;
import com.ellelia.util.AppLogger;
import com.ellelia.util.Branch;
import com.ellelia.util.RelocatableBranch;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import webtool.app.WebtoolConstants;
import webtool.data.ExtractedTestValue;
import webtool.data.MultiValue;
import webtool.data.ParameterizedTestValue;
import webtool.data.TestValue;
import webtool.ecmascript.interpret.ECMAForm;
import webtool.ecmascript.interpret.ECMAFormElement;
import webtool.form.BooleanTestValue;
import webtool.form.FlexibleProvider;
import webtool.form.Form;
import webtool.form.FormDescriptor;
import webtool.form.FormErrorCollector;
import webtool.form.FormMultiValue;
import webtool.form.FormSignature;
import webtool.form.FormTest;
import webtool.form.FormTestDataProvider;
import webtool.form.FormTester;
import webtool.form.ImageTestValue;
import webtool.form.Input;
import webtool.form.InputCheckBox;
import webtool.form.InputImage;
import webtool.form.InputRadio;
import webtool.form.InputSubmit;
import webtool.form.InputTestValue;
import webtool.form.Select;
import webtool.form.SubmitTrigger;
import webtool.form.TestProvider;
import webtool.project.WebProject;

/**
 * A MonkeyTest is a basic implementation of a form test.  It is just a series of values to
 * provide to a form.
 * MonkeyScriptTest is a scripted subclass.
 */

public class MonkeyTest implements DataSourceUser, FormTester, RelocatableBranch {

	/**
	 * When set, strict matchPossible also prints its mismatch messages to standard output, in
	 * addition to any collector.
	 */
	public static boolean verbose = false;

	/**
	 * Type ids written by writeOn through getID; readFrom builds a MonkeyTest for 0 and a
	 * MonkeyScriptTest for 1.
	 */
	public static final int SIMPLE_TEST = 0;
	public static final int SCRIPT_TEST = 1;

	private static final String STR_NUMBER_FORM_ELEMENTS_CHANGED = WebtoolConstants
			.get("number.of.form.elements.changed");
	private static final String STR_ORDER_OR_TYPE_CHANGED = WebtoolConstants.get("order.or.type.changed");

	/**
	 * Layout written by writeExternal; readExternal accepts versions 1 through 8 and rejects any
	 * other.
	 */
	private static final int VERSION = 8;

	/**
	 * After readExternal this is never null, because a missing action is rebuilt from the legacy
	 * action string.
	 */
	private MultiValue action;
	private String target;
	private boolean processOnSubmit = true;

	private String dataSourceName;

	/**
	 * Holds InputTestValue entries; their order matters because matches(MonkeyTest) compares two
	 * tests position by position.
	 */
	private Vector values;
	private Branch parentBranch = null;

	/**
	 * Used by readFrom; values starts empty so readExternal can append to it.
	 */
	protected MonkeyTest() {
		values = new Vector();
	}

	/**
	 * The vector is kept as given, so later changes the caller makes to it show up in this test.
	 */
	public MonkeyTest(Vector values) {
		this.values = values;
	}

	/**
	 * Return a new MonkeyTest with all the same values as the specified FormTest - a function of a certain
	 * form signature
	 */
	public static MonkeyTest copyTest(Form form, FormTest test) {
		Vector values = new Vector();

		// A negative id means the form does not know this test.
		int id = form.lookupId(test);

		if (id < 0) {
			throw new IllegalArgumentException("Test not in form");
		}

		Iterator it = form.getElements().iterator();

		while (it.hasNext()) {
			Input input = (Input) it.next();
			FormMultiValue value = input.getMultiValue(id);

			// Null and default values are skipped, so a test that leaves every input at its
			// default copies to an empty value list.
			if (value != null && !value.isDefault()) {
				values.add(new InputTestValue(input, value));
			}

		}

		MonkeyTest mt = null;

		if (test.isScripted()) {
			mt = new MonkeyScriptTest(test, values);
		} else {
			mt = new MonkeyTest(values);
		}

		mt.setDataSourceName(test.getDataSourceName());
		mt.setActionValue(test.getActionValue());
		mt.setProcessOnSubmit(test.getProcessOnSubmit());

		return mt;
	}

	/**
	 * Field order must match the version 8 branch of readExternal: version, value count, each
	 * value, target, action flag plus action, processOnSubmit, data source name.
	 */
	public void writeExternal(SerializationOutput out) throws IOException {
		out.writeByteVersion(VERSION);
		out.writeInt(values.size(), "valuesSize");

		Iterator it = values.iterator();

		while (it.hasNext()) {
			InputTestValue testValue = (InputTestValue) it.next();
			testValue.writeOn(out);
		}

		FileUtil.writeUTF(out, target, "target");
		// The presence flag lets the reader know whether a MultiValue follows.
		out.writeBoolean(action != null, "action");

		if (action != null) {
			action.writeOn(out);
		}

		out.writeBoolean(processOnSubmit, "processOnSubmit", true);

		FileUtil.writeUTF(out, dataSourceName, "dataSourceName");
	}

	public void writeOn(SerializationOutput out) throws IOException {
		out.startClass(this);
		out.startBufferingWrites();
		// The type id comes before the body so readFrom can choose the class before reading the
		// rest.
		out.writeByte(getID(), "id");
		out.stopBufferingWrites();
		writeExternal(out);
		out.endClass();
	}

	/**
	 * The switch has no breaks on purpose: reading enters at the stream's version and falls
	 * through to older cases, and version checks inside skip fields the newer layout stores
	 * elsewhere. For example, version 6 skips cases 8 and 7, reads the action, reads per-position
	 * values in case 5, then processOnSubmit and dataSourceName, and skips the action string and
	 * the version 1 value list.
	 */
	public void readExternal(SerializationInput in, FormDescriptor form) throws IOException, ClassNotFoundException {
		// Only versions below 6 store the action as a string; the empty default feeds
		// createActionValue when no action was read.
		String actionString = "";

		int version = in.readByteVersion();

		switch (version) {
		case 8:
			// size is declared in this case but stays in scope for the later cases, which assign
			// it before they use it.
			int size = in.readInt("valuesSize");

			for (int i = 0; i < size; i++) {
				InputTestValue value = InputTestValue.readFrom(in, this);
				values.add(value);
			}

			// Version 8 reads target here, so the version 7 case below must not read it again.
			target = FileUtil.readUTF(in, "target");
		case 7:

			if (version == 7) {
				target = FileUtil.readUTF(in, "target");
			}
		case 6:

			if (in.readBoolean("action")) {
				action = MultiValue.readFrom(in, this);
			}
		case 5:
			// Versions 5 to 7 store one optional value per form element, so entry i is bound to
			// element i of the given form; that form needs at least as many elements as were
			// stored.
			if (version < 8) {
				Vector oldFormElements = form.getElements();
				size = in.readInt("valuesSize");

				for (int i = 0; i < size; i++) {
					FormMultiValue value = null;

					if (in.readBoolean("value")) {
						value = (FormMultiValue) MultiValue.readFrom(in, this);
					}

					if (value != null && !value.isDefault()) {
						Input input = (Input) oldFormElements.elementAt(i);
						values.add(new InputTestValue(input.getName(), input.getType(), i, value));
					}
				}
			}
		case 4:
			processOnSubmit = in.readBoolean("processOnSubmit", true);
		case 3:
			// Versions 3 to 5 keep the action as plain text; a null string is replaced by the
			// empty string.
			if (version < 6) {
				actionString = in.readString("actionString");

				if (actionString == null) {
					actionString = "";
				}
			}
		case 2:
			dataSourceName = FileUtil.readUTF(in, "dataSourceName");
		case 1:
			// Versions 1 to 4 store bare TestValues: parameterized ones become the parameterized
			// part of a FormMultiValue, and any other value is wrapped and selected as the fixed
			// value.
			if (version < 5) {
				Vector oldFormElements = form.getElements();
				size = in.readInt("valuesSize");

				for (int i = 0; i < size; i++) {
					FormMultiValue value = null;

					if (in.readBoolean("value")) {
						TestValue tv = TestValue.readFrom(in, null);

						if (tv instanceof ParameterizedTestValue) {
							value = new FormMultiValue(null, (ParameterizedTestValue) tv, true, null, this);
						} else {
							value = new FormMultiValue(tv, null, this);
							value.selectFixedValue();
						}
					}

					if (value != null && !value.isDefault()) {
						Input input = (Input) oldFormElements.elementAt(i);
						values.add(new InputTestValue(input.getName(), input.getType(), i, value));
					}
				}
			}

			break;
		default:
			throw new UnsupportedVersion(version);
		}

		// Versions 6 to 8 leave action null when their presence flag was false, and older versions
		// never read one; the second argument is true only for versions 3 to 5, which actually
		// read an action string.
		if (action == null) {
			action = Form.createActionValue(actionString, version > 2 && version < 6);
		}
	}

	public static MonkeyTest readFrom(SerializationInput in, FormDescriptor form, Branch parent)
			throws IOException, ClassNotFoundException {
		MonkeyTest test = null;

		// Reads the id byte that writeOn buffered and picks the concrete class; an unknown id
		// raises an IOException.
		in.startClass();

		switch (in.readByte("id")) {
		case 0:
			test = new MonkeyTest();
			break;
		case 1:
			test = new webtool.monkey.MonkeyScriptTest();
			break;
		default:
			throw new IOException();
		}

		// The parent is set before the body is read, so it is already in place while readExternal
		// runs.
		test.setParentBranch(parent);

		test.readExternal(in, form);
		in.endClass();
		return test;
	}

	public int getID() {
		return SIMPLE_TEST;
	}

	public void add(InputTestValue value) {
		values.add(value);
	}

	public void clear() {
		values.clear();
	}

	/**
	 * Returns true only if the given values match.
	 * Do not assume that the code to determine matching
	 * is transitive (a, b, and c may be InputTestValues, yet
	 * a.matches(b) and b.matches(c) may not imply a.matches(c)).
	 * For more information on how values match, look at the
	 * TestValue.matches method.
	 */
	protected static boolean matches(FormMultiValue first, FormMultiValue second) {
		// Two nulls match and a single null does not; otherwise the selected test values decide.
		if (first == null) {
			if (second == null) {
				return true;
			} else {
				return false;
			}
		} else if (second == null) {
			return false;
		}

		TestValue tv1 = first.getSelectedTestValue();
		TestValue tv2 = second.getSelectedTestValue();

		return tv1.matches(tv2);
	}

	/**
	 * Determines if the tests have matching InputTestValues and a matching data source name
	 */
	public boolean matches(MonkeyTest test) {
		// Data source names must be equal first; then values are compared pairwise, and the loop
		// ends when this test runs out, so extra trailing values in the other test are not
		// compared.
		if (!StringUtil.equals(test.getDataSourceName(), dataSourceName)) {
			return false;
		}

		Iterator it1 = values.iterator();
		Iterator it2 = test.values.iterator();

		while (it1.hasNext()) {
			if (!it2.hasNext()) {
				return false;
			}

			InputTestValue value1 = (InputTestValue) it1.next();
			InputTestValue value2 = (InputTestValue) it2.next();

			FormMultiValue v1 = value1.getValue();
			FormMultiValue v2 = value2.getValue();

			if (!matches(v1, v2)) {
				return false;
			}

		}

		return true;
	}

	/**
	 * Always false, whatever the input or event.
	 */
	public boolean isSelected(Input input, String event) {
		return false; // MonkeyTests are nonspecific with regard to events
	}

	@Override
	public boolean applyValues(Form form, ECMAForm eForm, FormTestDataProvider dataProvider)
			throws EcmaScriptException, DataSourceException {
		// Every form element gets a value from the provider, which draws on this test's values and
		// the data provider, and applyValue writes it into the scripted form; the result is always
		// true.
		TestProvider provider = getTestProvider(form, dataProvider);

		Input currentInput;
		FormMultiValue mv;

		Vector inputs = form.getElements();
		Iterator it = inputs.iterator();

		while (it.hasNext()) {
			currentInput = (Input) it.next();
			mv = provider.getValue(currentInput);
			applyValue(eForm, form, currentInput, mv, dataProvider);
		}

		return true;
	}

	public static boolean applyValue(ECMAForm eForm, Form form, Input currentInput, FormMultiValue mv,
			FormTestDataProvider dataProvider) throws EcmaScriptException, DataSourceException {
		// A radio input maps to several script elements, and only those whose value equals the
		// chosen value are checked. For example, with options a, b and c and value b, one element
		// is checked and hits ends at 1; with value z, none are checked and the count of 0 is
		// logged. A null value unchecks all of them.
		if (currentInput instanceof InputRadio) {
			int hits = 0;
			InputRadio rb = (InputRadio) currentInput;

			String radiovalue = rb.getValue(mv, dataProvider);

			Vector elements = eForm.getElements(currentInput);
			Iterator it2 = elements.iterator();

			while (it2.hasNext()) {
				ECMAFormElement element = (ECMAFormElement) it2.next();

				if (radiovalue == null) {
					element.setChecked(false);
					continue;
				}

				String v2 = element.getValue();
				boolean checked = StringUtil.equals(v2, radiovalue);
				element.setChecked(checked);

				if (checked) {
					hits++;
				}
			}

			// A wrong hit count is only logged; the method still goes on and returns true.
			if (radiovalue == null) {
				if (hits != 0) {
					AppLogger.firewall("Hits = " + hits + " - expected 0");
				}
			} else if (hits != 1) {
				AppLogger.firewall("Hits = " + hits + " - expected 1");
			}
		} else {
			ECMAFormElement element = eForm.getElement(form, currentInput);

			// A missing script element is logged and the input is skipped.
			if (element == null) {
				AppLogger.firewall("Couldn't find element: " + currentInput.getName());
			} else if (currentInput instanceof InputCheckBox) {
				// A null value unchecks the box; otherwise the box is checked and its value is
				// overwritten only when it differs.
				String val = currentInput.getValue(mv, dataProvider);

				if (val == null) {
					element.setChecked(false);
				} else {
					element.setChecked(true);
					if (!val.equals(element.getValue())) {
						element.setValue(val);
					}
				}
			} else if (currentInput instanceof Select) {
				Select select = (Select) currentInput;

				// Multiple selects take every chosen option at once; single selects take one.
				if (select.isMultiple()) {
					String[] values = select.getValues(mv, dataProvider);
					element.setOptions(values);
				} else {
					String val = select.getValue(mv, dataProvider);
					element.setOption(val);
				}
			} else if (!(currentInput instanceof InputSubmit) && !(currentInput instanceof InputImage)) {
				String val = currentInput.getValue(mv, dataProvider);

				if (val != null) {
					element.setValue(currentInput.getValue(mv, dataProvider));
				}
			}
		}

		return true;
	}

	@Override
	public boolean isScripted() {
		return false;
	}

	/** This test doesn't have a script */
	@Override
	public String getScript() {
		return null;
	}

	@Override
	public Input getSubmit(FormDescriptor form) {
		// Returns the first submit trigger whose selected value is a true BooleanTestValue or any
		// ImageTestValue; if there is none, it returns null.
		Iterator it = form.getElements().iterator();

		while (it.hasNext()) {
			Input input = (Input) it.next();

			if (input instanceof SubmitTrigger) {
				FormMultiValue mv = getValue(form, input);
				TestValue value = null;

				if (mv != null) {
					value = mv.getSelectedTestValue();
				}

				if (value instanceof BooleanTestValue && ((BooleanTestValue) value).booleanValue()) {
					return input;
				} else if (value instanceof ImageTestValue) {
					return input;
				}
			}
		}

		return null;
	}

	@Override
	public String getEvent() {
		// No specific event is chosen for this test
		return null;
	}

	@Override
	public Input getEventInput(FormDescriptor form) {
		return null;
	}

	@Override
	public TestProvider getTestProvider(FormDescriptor form, FormTestDataProvider provider) {
		// A new provider is built on each call and reads the shared values vector.
		return new FlexibleProvider(values, form, provider);
	}

	@Override
	public String toString() {
		// Joins the selected value of each entry with single spaces, in list order.
		StringBuffer b = new StringBuffer();
		Iterator it = values.iterator();

		while (it.hasNext()) {
			if (b.length() != 0) {
				b.append(" ");
			}

			InputTestValue value = (InputTestValue) it.next();
			FormMultiValue mv = value.getValue();
			b.append(mv.getSelectedTestValue().toString());
		}

		return b.toString();
	}

	@Override
	public FormMultiValue getValue(FormDescriptor form, Input input) {
		// No data provider is passed, so only values the test holds itself can be resolved.
		TestProvider provider = getTestProvider(form, null);
		return provider.getValue(input);
	}

	/**
	 * Returns true if <code>me</code> was the form signature presented to
	 * the current signature while recording this test
	 */
	public boolean matchPossible(FormSignature me, Form form) {
		return matchPossible(me, form, null);
	}

	public boolean matchPossible(FormSignature me, Form form, FormErrorCollector collector) {
		return matchPossible(me, form, false, collector);
	}

	/**
	 * Determines if the form is compatible with this test
	 * 
	 * @param me         : the form signature for which this test was recorded
	 * @param form       : the form for which the test is now being run
	 * @param strict     : indicates whether the old and new forms must exactly
	 *                   match, or if only the values provided need to match
	 * @param collector  : the error collector used to record any messages found
	 *                   during matching
	 * @return : true if this test should be playable in this form
	 */
	public boolean matchPossible(FormSignature me, Form form, boolean strict, FormErrorCollector collector) {
		Input currInput, prevInput;
		FormMultiValue mv;

		// One validator is shared by every check in this call and records into the same collector.
		InputValidator validator = new InputValidator(collector);

		// Strict mode also requires the same element count and pairwise compatible types in the
		// same order before any value is checked.
		if (strict) {
			Vector myVector = me.getElements();
			Vector formVector = form.getElements();

			if (myVector.size() != formVector.size()) {
				// Ensure the forms have the same number of elements

				if (verbose) {
					System.out.println(STR_NUMBER_FORM_ELEMENTS_CHANGED);
				}

				if (collector != null) {
					collector.report(STR_NUMBER_FORM_ELEMENTS_CHANGED);
				}

				return false;
			} else {
				// Make sure the ordering and types match
				Iterator mit = myVector.iterator();
				Iterator fit = formVector.iterator();

				while (mit.hasNext()) {
					prevInput = (Input) mit.next();
					Input finput = (Input) fit.next();

					if (!InputValidator.inputsAreCompatible(prevInput, finput)) {
						if (verbose) {
							System.out.println(STR_ORDER_OR_TYPE_CHANGED);
						}

						if (collector != null) {
							collector.report(STR_ORDER_OR_TYPE_CHANGED);
						}

						return false;
					}
				}
			}
		}

		// Inputs already claimed are tracked on both sides so that duplicate names map to
		// different inputs; for example, two text fields named q take the first and second stored
		// q values in turn.
		Vector usedCurrInputs = new Vector();
		Vector usedPrevInputs = new Vector();

		Vector pendingTestValues = new Vector();
		Iterator it = values.iterator();

		// Match the input names
		while (it.hasNext()) {
			InputTestValue value = (InputTestValue) it.next();
			mv = value.getValue();

			currInput = getMatchingInput(form, value, usedCurrInputs);
			prevInput = getMatchingInput(me, value, usedPrevInputs);

			// A value with no name and type match on either side is deferred to the index-based
			// pass below.
			if (currInput == null || prevInput == null) {
				// Couldn't find the corresponding input - so defer validation
				pendingTestValues.add(value);
			} else {
				if (!validate(currInput, prevInput, mv, validator, collector)) {
					return false;
				}

				usedCurrInputs.add(currInput);
				usedPrevInputs.add(prevInput);
			}
		}

		// Now check the remaining value inputs
		Vector formElements = form.getElements();

		it = pendingTestValues.iterator();

		while (it.hasNext()) {
			InputTestValue value = (InputTestValue) it.next();
			mv = value.getValue();

			int index = value.getInputIndex();

			// Match to the element with the same name, if types match, and if the types at that index match here, validation is possible,
			// otherwise, fail

			if (index >= formElements.size() || inputWasUsed(index, usedCurrInputs)) {
				continue;
			}

			currInput = (Input) formElements.elementAt(index);
			prevInput = (Input) me.getElements().elementAt(index);

			// The first attempt passes no collector, so a failure here reports nothing while an
			// alternative might still exist.
			if (validate(currInput, prevInput, mv, validator, null)) {
				usedCurrInputs.add(currInput);
				usedPrevInputs.add(prevInput);
				it.remove();
			} else {
				// When the value has no name match in the new form either, validation is rerun
				// with the collector so the reason is recorded, and the match fails. Otherwise the
				// input at that index is claimed and the value is dropped without further checks.
				if (getMatchingInput(form, value, usedCurrInputs) == null) {
					validate(currInput, prevInput, mv, validator, collector);
					return false;
				}

				usedCurrInputs.add(currInput);
				it.remove();
			}
		}

		it = pendingTestValues.iterator();

		// Whatever is still pending fails the match only if it holds a non-default value, which is
		// reported as a missing input.
		while (it.hasNext()) {
			InputTestValue value = (InputTestValue) it.next();
			mv = value.getValue();

			if (!mv.isDefault()) {
				if (collector != null) {
					Object[] obj = { form.getName(), value.getInputName() };
					collector.report(WebtoolConstants.get("missing.input2", obj));
				}

				return false;
			}
		}

		return true;
	}

	/**
	 * Returns the first input with the same name and type that has not been claimed yet, or null.
	 */
	private Input getMatchingInput(FormDescriptor form, InputTestValue value, Vector usedInputs) {
		Vector inputs = form.lookupInput(value.getInputName());
		Iterator it = inputs.iterator();

		while (it.hasNext()) {
			Input input = (Input) it.next();
			if (!usedInputs.contains(input) && input.getType().equals(value.getInputType())) {
				return input;
			}
		}

		return null;
	}

	private boolean validate(Input currInput, Input prevInput, FormMultiValue value, InputValidator validator,
			FormErrorCollector collector) {
		// A default value passes without any check; a non-default value needs compatible old and
		// new input types and must pass the validator.
		if (!value.isDefault()) {
			// It's not unusable if there's no value specified
			//  at a given element

			if (!InputValidator.inputsAreCompatible(currInput, prevInput)) {
				// The two inputs are not compatible
				// - even if the values are okay, the type is different

				Object[] obj = { currInput.getName(), prevInput.getType(), currInput.getType() };

				if (collector != null) {
					collector.report(WebtoolConstants.get("input.type.changed", obj));
				}

				return false;
			}

			if (!validator.validate(currInput, value)) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Matches by element index, not by object identity.
	 */
	private boolean inputWasUsed(int index, Vector usedInputs) {
		Iterator it = usedInputs.iterator();

		while (it.hasNext()) {
			Input input = (Input) it.next();

			if (input.getIndex() == index) {
				return true;
			}
		}

		return false;
	}

	@Override
	public String getDataSourceName() {
		return dataSourceName;
	}

	@Override
	public void setDataSourceName(String name) {
		dataSourceName = name;
	}

	@Override
	public void addDataSources(TopBatchContext context) {
		// The source is added only when a name is set, the project and source exist, and some
		// value or the action refers to one of its columns.
		if (dataSourceName != null) {
			WebProject project = WebProject.getWebProject(this);

			if (project != null) {
				DataSource source = project.getDataSource(dataSourceName);

				if (source != null) {
					Set columns = new TreeSet(source.getColumnNames());

					if (isUsingDataSource(columns)) {
						context.addDataSource(source);
					}
				}
			}
		}
	}

	@Override
	public void dataSourceNameChanged(String oldName, String newName) {
		// Renames only when the current name equals the old name.
		if (StringUtil.equals(dataSourceName, oldName)) {
			dataSourceName = newName;
		}
	}

	public boolean directlyUsesDataSource(String name) {
		return StringUtil.equals(dataSourceName, name);
	}

	@Override
	public void acceptVisitor(DataSourceUserVisitor visitor) {
		visitor.visit(this);
	}

	public void addReferencedColumnNames(Set columnNames) {
		// DON'T FORGET TO UPDATE ISUSINGDATASOURCE WHEN THIS METHOD IS UPDATED
	}

	/**
	 * Returns true if the test references values from outside the test, such
	 * as a data source.
	 */
	public boolean isParameterized() {
		// Null values are skipped, and the action is checked after all input values.
		Iterator it = values.iterator();

		while (it.hasNext()) {
			InputTestValue value = (InputTestValue) it.next();
			MultiValue mv = value.getValue();

			if (mv != null) {
				if (mv.isParameterized()) {
					return true;
				}
			}
		}

		if (action != null && action.isParameterized()) {
			return true;
		}

		return false;
	}

	@Override
	public String getAction() {
		// Only a fixed action yields a string; an unset or non-fixed action gives null.
		if (action != null && action.isFixed()) {
			return action.getFixedValue();
		}

		return null;
	}

	@Override
	public MultiValue getActionValue() {
		return action;
	}

	public void setActionValue(MultiValue action) {
		this.action = action;
	}

	@Override
	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	@Override
	public boolean getProcessOnSubmit() {
		return processOnSubmit;
	}

	public void setProcessOnSubmit(boolean process) {
		processOnSubmit = process;
	}

	/** Returns true if the test uses ExtractedTestValues */

	public boolean usesExtractedValues() {
		// Only each value's selected test value is checked, and then the action's.
		Iterator it = values.iterator();

		while (it.hasNext()) {
			InputTestValue value = (InputTestValue) it.next();
			MultiValue mv = value.getValue();

			if (mv != null) {
				if (mv.getSelectedTestValue() instanceof ExtractedTestValue) {
					return true;
				}
			}
		}

		if (action != null && action.getSelectedTestValue() instanceof ExtractedTestValue) {
			return true;
		}

		return false;
	}

	/**
	 * addDataSources uses this to skip sources whose columns no value or action refers to.
	 */
	private boolean isUsingDataSource(Set columns) {
		Iterator it = values.iterator();

		while (it.hasNext()) {
			InputTestValue value = (InputTestValue) it.next();
			MultiValue mv = value.getValue();

			if (mv != null) {
				if (mv.isUsingDataSource(columns)) {
					return true;
				}
			}
		}

		if (action != null && action.isUsingDataSource(columns)) {
			return true;
		}

		return false;

	}

	@Override
	public Branch getParentBranch() {
		return parentBranch;
	}

	@Override
	public void setParentBranch(Branch parentBranch) {
		this.parentBranch = parentBranch;
	}

}
