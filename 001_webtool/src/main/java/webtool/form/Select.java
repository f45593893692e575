/*
 * Models an HTML select list and its options for a form-testing tool: it builds the options from
 * parsed tags, persists them, and turns stored test values into the strings a form submission
 * posts. Test values are mostly kept as option display text, and submit-time methods map them back
 * to option values through the two lookup helpers. The getValues and getOptions path serves
 * multiple selects, which yield arrays. Single selects yield one string. copyTests carries tests
 * between selects whose mode may differ and reports whether anything was dropped or reset.
 * createTest and createDefaultTest make new tests from the current options.
 */
package webtool.form;

import com.ellelia.data.DataSourceException;
import com.ellelia.html.BeginAnchor;
import com.ellelia.util.AppLogger;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.Util;

import java.io.IOException;
import java.util.Vector;

import webtool.data.ExtractedTestValue;
import webtool.data.IntegerTestValue;
import webtool.data.MultiValue;
import webtool.data.ParameterizedTestValue;
import webtool.data.StringTestValue;
import webtool.data.TestValue;

/**
 * This is the description for a &lt;SELECT&gt; construct.
 * 
 */
public class Select extends Input implements OnChangeInput {

  private static final String NL_MULTIPLE = "multiple";// multiple

  private static final String NL_MULTIPLE_SELECT = "Multiple Select!";//Multiple Select!

  private static final String NL_UNEXPECTED = "Unexpected ";//Unexpected 

  private static final String NL_SINGLE_SELECT = "Single Select!";//Single Select!

  private static final String NL_SIZE = "size";// size

  private static final String NL_UNEXPECTED_TYPE = "Unexpected type: ";//Unexpected type: 

  private static final String NL_ONCHANGE = "onchange";// onchange

  private static final String NL_SE = "SE";// SE

  /**
   * Written first by writeExternal; readExternal accepts only versions 1 through 8.
   */
  private static final int VERSION = 8;

  /**
   * True when the tag carries the multiple attribute; this decides whether values are handled as
   * arrays or as single strings throughout.
   */
  boolean multiple;

  /**
   * Options in document order; indices used by integer test values point into this vector.
   */
  Vector<Option> options;

  /**
   * Tagless constructor used by getSignatureCopy, which then fills the fields from another select.
   */
  Select() {
    multiple = false;
    options = new Vector<Option>();
  }

  Select(BeginAnchor tag) {
    super(tag);
    multiple = tag.booleanTokenValue(NL_MULTIPLE);
    options = new Vector<Option>();
  }

  /**
   * Options are appended in the order they are parsed, so an option's index is its position in the
   * page.
   */
  Option add(BeginAnchor option) {
    Option opt = new Option(option);
    options.addElement(opt);

    return opt;
  }

  protected int getExternalID() {
    return 11;
  }

  /**
   * Order is version byte, inherited fields, multiple flag, option count, then each option;
   * readExternal must read in this same order.
   */
  @Override
  public void writeExternal(SerializationOutput out) throws IOException {
    out.writeByteVersion(VERSION);

    super.writeExternal(out);

    out.writeBoolean(multiple, NL_MULTIPLE);

    out.writeInt(options.size(), "optionsSize");
    for (Option option : options) {
      option.writeOn(out);
    }
  }

  /**
   * Version 8 holds only the flag and the options. Version 7 also holds per-test selections after
   * them, which are read and thrown away so the stream stays aligned.
   */
  @Override
  public void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
    int ver = in.readByteVersion();
    switch (ver) {
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
      case 7:
      case 8:
        break;
      default:
        throw new UnsupportedVersion(ver);
    }
    super.readExternal(in);

    switch (ver) {
      case 8:
      case 7:
        multiple = in.readBoolean(NL_MULTIPLE);
        for (int size = in.readInt("optionsSize"); size > 0; size--) {
          options.addElement(Option.readFrom(in));
        }
        if (ver >= 8)//older versions also stored test values, which are skipped
        {
          break;
        }
        // Version 7 layout per entry: for multiple, a count then that many strings; for single, a
        // presence flag then an optional string.
        for (int size = in.readInt("optionsSize"); size > 0; size--) {
          if (multiple) {
            int s2 = in.readInt("multipleSize");
            for (int i = 0; i < s2; i++) {
              in.readUTF("option");
            }
          } else {
            if (in.readBoolean("")) {
              in.readUTF("");
            }
          }
        }
        break;
      default:
        throw new UnsupportedVersion(ver);
    }
  }

  public Object getDefaultSubmitValue() {
    return getDefaultSelectValue(false);
  }

  public Object getDefaultDisplayValue() {
    return getDefaultSelectValue(true);
  }

  /**
   * For multiple, returns a String[] of every selected option, possibly empty; otherwise returns
   * one String or null.
   */
  private Object getDefaultSelectValue(boolean display) {
    if (multiple) {
      Vector<Option> hits = new Vector<Option>();
      for (Option o : options) {
        if (o.isSelected()) {
          hits.addElement(o);
        }
      }
      String[] data = new String[hits.size()];
      int i = 0;
      for (Option o : hits) {
        if (display) {
          data[i++] = o.getDisplay();
        } else {
          data[i++] = o.getValue();
        }
      }
      return data;
    }

    Option opt = null;
    // Scans backwards so the last selected option wins, e.g. with B and C both marked selected a
    // single select yields C.
    for (int i = options.size() - 1; i >= 0; i--) {
      Option o = options.elementAt(i);
      if (o.isSelected()) {
        opt = o;
        break;
      }
    }
    // With nothing selected, the first option is the default; no options at all gives null.
    if ((opt == null) && (options.size() > 0)) {
      opt = options.elementAt(0);
    }
    if (opt == null) {
      return null;
    }

    if (display) {
      return opt.getDisplay();
    }
    return opt.getValue();
  }

  public void accept(InputVisitor visitor) {
    visitor.visit(this);
  }

  public Vector<Option> getOptions() {
    return options;
  }

  public Vector<String> getDisplayValues() {
    Vector<String> displays = new Vector<String>();
    for (Option option : options) {
      displays.add(option.getDisplay());
    }
    return displays;
  }

  public boolean isMultiple() {
    return multiple;
  }

  /**
   * A fixed string is taken as display text and mapped to its option's submit value; unmatched or
   * non-fixed text is submitted as is.
   */
  public String getValue(StringTestValue value, boolean isFixed) {
    String strVal = value.getValue();
    if (isFixed) {
      Option option = getOptionWithDisplayValue(strVal);
      if (option != null) {
        return option.getValue();
      }
    }
    return strVal;
  }

  public String getValue(ParameterizedTestValue value, FormTestDataProvider provider) throws DataSourceException {
    return getOption(value, provider);
  }

  public String getValue(DefaultTestValue value) {
    return (String) getDefaultSubmitValue();
  }

  /**
   * The integer is an option index; an index outside the vector makes elementAt throw
   * ArrayIndexOutOfBoundsException.
   */
  public String getValue(IntegerTestValue value) {
    int idx = value.intValue();
    return options.elementAt(idx).getValue();
  }

  /**
   * Resolves the selected test value of a multiple select into the strings to submit; a single
   * select or a null value gives null.
   */
  public String[] getValues(MultiValue mv, FormTestDataProvider provider) throws DataSourceException {
    if (!multiple) {
      AppLogger.firewall(NL_SINGLE_SELECT);
      return null;
    }

    if (mv == null) {
      return null;
    }

    TestValue value = mv.getSelectedTestValue();
    String[] ret = null;

    if (value instanceof SelectTestValue) {
      SelectTestValue selValue = (SelectTestValue) value;
      // Strings may be display text or raw values. Display text is mapped to option values, and
      // anything unmatched is kept verbatim, e.g. ["Red","zz"] gives ["r","zz"] when Red's value
      // is r.
      if (selValue.containsStrings()) {
        boolean usesDisplay = selValue.containsDisplayValues();
        String[] values = selValue.getStringValues();
        ret = new String[values.length];
        for (int i = 0; i < values.length; i++) {
          if (usesDisplay) {
            Option opt = getOptionWithDisplayValue(values[i]);
            if (opt != null) {
              ret[i] = opt.getValue();
            }
          }
          if (ret[i] == null) {
            ret[i] = values[i];
          }
        }
      } else {
        // Integer entries are option indices and must be in range.
        int[] indices = selValue.getIntValues();
        ret = new String[indices.length];
        for (int i = 0; i < indices.length; i++) {
          Option option = options.elementAt(indices[i]);
          ret[i] = option.getValue();
        }
      }
      return ret;
    } else if (value instanceof ParameterizedTestValue) {
      ret = getOptions((ParameterizedTestValue) value, provider);
    } else if (value instanceof EmptyTestValue) {
      // nothing is submitted
    } else if (value instanceof DefaultTestValue) {
      // A disabled select submits nothing for its default.
      if (!isDisabled()) {
        ret = (String[]) getDefaultSubmitValue();
      }
    } else if (value instanceof StringTestValue) {
      String strValue = ((StringTestValue) value).getValue();
      String s = null;
      if (mv.isFixed()) {
        Option option = getOptionWithDisplayValue(strValue);
        if (option != null) {
          s = option.getValue();
        }
      }
      if (s == null) {
        s = strValue;
      }
      ret = new String[]{s};
    } else if (value instanceof ExtractedTestValue) {
      // The provider may be null, in which case the extractor gets a null origin page.
      String originHTML = null;
      if (provider != null) {
        originHTML = provider.getOriginHTML();
      }

      String s = ((ExtractedTestValue) value).getValue(originHTML);
      ret = new String[]{s};
    } else if (value instanceof EnabledTestValue) {
      // Enabled submits the default selection; disabled leaves the result null so nothing is
      // posted.
      boolean enabled = ((EnabledTestValue) value).getEnabled();
      if (enabled) {
        ret = (String[]) getDefaultSubmitValue();
      }
    } else {
      // Unknown kinds are logged and fall back to the default selection.
      AppLogger.firewall(NL_UNEXPECTED + Util.debugString(value));
      ret = (String[]) getDefaultSubmitValue();
    }

    return ret;
  }

  /**
   * With no provider, parameterized values fall back to the default selection; a data-source
   * failure is logged and gives null.
   */
  public String[] getValues(int id) {
    try {
      return getValues(getMultiValue(id), null);
    } catch (DataSourceException dex) {
      AppLogger.logException(dex);
      return null;
    }
  }

  /**
   * Stores display text: a string matching an option's submit value is swapped for that option's
   * display, and null becomes the empty string before lookup.
   */
  public void setValue(int id, String s) {
    if (multiple) {
      AppLogger.firewall(NL_MULTIPLE_SELECT);
    }
    if (s == null) {
      s = "";
    }
    Option option = getOptionWithValue(s);
    if (option != null) {
      s = option.getDisplay();
    }
    super.setValue(id, s);
  }

  /**
   * A single select replaces its value. A multiple select appends to an existing string list, or
   * starts one when the test is empty.
   */
  public void addValue(int id, Object o) {
    if (!multiple) {
      setValue(id, o.toString());
      return;
    }
    TestValue val = this.getTestValue(id);
    if (val instanceof SelectTestValue) {
      String[] tmp = ((SelectTestValue) val).getStringValues();
      String[] values = new String[tmp.length + 1];
      for (int i = 0; i < tmp.length; i++) {
        values[i] = tmp[i];
      }
      values[tmp.length] = o.toString();

      setValues(id, values);
    } else if (val instanceof EmptyTestValue) {
      setValues(id, new String[]{o.toString()});
    } else {
      AppLogger.firewall(NL_UNEXPECTED + Util.debugString(val));
    }
  }

  /**
   * Null entries become empty strings and a null array becomes an empty list; the result is stored
   * as one fixed multi-value.
   */
  public void setValues(int id, Object[] v) {
    if (!multiple) {
      AppLogger.firewall(NL_SINGLE_SELECT);
    }

    String[] hits;
    if (v != null) {
      hits = new String[v.length];
      for (int i = 0; i < v.length; i++) {
        hits[i] = (v[i] == null ? "" : v[i].toString());
      }
    } else {
      hits = new String[0];
    }

    setValue(id, createMultiValue(hits));
  }

  /**
   * Uses the size attribute when it parses as an integer, otherwise the number of options.
   */
  public int getSize() {
    String s = BeginAnchor.getTokenValue(tag, NL_SIZE);
    if (s != null) {
      try {
        return Integer.parseInt(s);
      } catch (NumberFormatException e) {
      }
    }
    return options.size();
  }

  /**
   * Copies tests from another select, converting between single and multiple mode, then checks
   * them against this select's options. Returns false when any test had to be shortened, replaced
   * or reset.
   */
  boolean copyTests(Input source) {
    boolean ret = true;
    Select in = (Select) source;
    if (in.multiple != this.multiple) {
      // Single to multiple: a string becomes a one-element list, an index becomes a one-element
      // index list in slot 2, and any other kind becomes an empty list and marks the copy lossy.
      if (this.multiple) {
        tests = new Vector<MultiValue>();
        for (MultiValue mv : in.tests) {
          if (mv != null) {
            TestValue val = mv.getSelectedTestValue();
            if (val instanceof StringTestValue) {
              String[] data = new String[1];
              data[0] = ((StringTestValue) val).getValue();
              tests.addElement(createMultiValue(data));
            } else if (val instanceof IntegerTestValue)
            {
              MultiValue newMv = createDefaultTest();
              newMv.setSelectedIndex(2);
              int[] idx = new int[1];
              idx[0] = ((IntegerTestValue) val).intValue();
              newMv.setValueAt(2, new SelectTestValue(idx));
              tests.addElement(newMv);
            } else {
              tests.addElement(createMultiValue(new Object[0]));
              ret = false;
            }
          }
        }
      } else {
        // Multiple to single: only one entry can survive, so the first string that names an option
        // is kept; an earlier miss or a longer list marks the copy lossy.
        tests = new Vector<MultiValue>();
        for (MultiValue mv : in.tests) {
          if (mv != null) {
            TestValue val = mv.getSelectedTestValue();
            if (val instanceof SelectTestValue) {
              SelectTestValue selValue = (SelectTestValue) val;
              if (selValue.containsStrings()) {
                String[] data = selValue.getStringValues();
                String s = null;
                for (int i = 0; i < data.length; i++) {
                  // Example: ["X","B","C"] with no X option keeps B and returns false; if none
                  // match, the default display text is used.
                  if (containsOption(data[i])) {
                    s = data[i];
                    if (data.length > 1) {
                      ret = false;
                    }
                    break;
                  } else {
                    ret = false;
                  }
                }
                if (s == null) {
                  s = (String) getDefaultDisplayValue();//get the default
                }
                tests.addElement(createMultiValue(s));
              } else {
                // Takes the first in-range index, or 0 when none is in range.
                int[] indices = selValue.getIntValues();
                int newIdx = 0;
                for (int i = 0; i < indices.length; i++) {
                  if (indices[i] < options.size()) {
                    newIdx = indices[i];
                    break; //We only take the first one
                  } else {
                    ret = false;
                  }
                }
                MultiValue newMv = createDefaultTest();
                newMv.setSelectedIndex(2);
                newMv.setValueAt(2, new IntegerTestValue(newIdx));
                tests.addElement(newMv);
              }
            } else {
              // Other kinds cannot be carried over and become an empty string test.
              tests.addElement(createMultiValue((String) null));
              ret = false;
            }
          }
        }
      }
    } else {
      // Same mode shares the source's vector object, so replacements made by the checks below also
      // show in the source select.
      tests = in.tests;
    }

    // Drops entries that no longer name an option, e.g. ["A","Z","B"] without Z is rebuilt as
    // ["A","B"].
    if (multiple) //make sure its still good
    {
      for (int i = 0; i < tests.size(); i++) {
        int ct = 0;
        MultiValue mv = tests.elementAt(i);
        if (mv != null) {
          TestValue val = mv.getSelectedTestValue();
          if (val instanceof SelectTestValue) {
            SelectTestValue selValue = (SelectTestValue) val;
            if (selValue.containsStrings()) {
              String[] s = selValue.getStringValues();
              for (int j = 0; j < s.length; j++) {
                if (containsOption(s[j])) {
                  ct++;
                } else {
                  s[j] = null;
                  ret = false;
                }
              }
              if (ct != s.length) {
                String[] s2 = new String[ct];
                ct = 0;
                for (int j = 0; j < s.length && ct < s2.length; j++) {
                  if (s[j] != null) {
                    s2[ct++] = s[j];
                  }
                }
                tests.setElementAt(createMultiValue(s2), i);
              }
            } else {
              // Out-of-range indices are marked -1, then the array is compacted without them and
              // stored back into slot 2 of the same multi-value.
              int[] indices = selValue.getIntValues();
              for (int j = 0; j < indices.length; j++) {
                if (indices[j] < options.size()) {
                  ct++;
                } else {
                  indices[j] = -1;
                }
              }
              if (ct != indices.length) {
                int[] newIdx = new int[ct];
                ct = 0;
                for (int j = 0; j < indices.length && ct < newIdx.length; j++) {
                  if (indices[j] > -1) {
                    newIdx[ct++] = indices[j];
                  }
                }
                mv.setSelectedIndex(2);
                mv.setValueAt(2, new SelectTestValue(newIdx));
              }
            }
          }
        }
      }
    } else {
      // Single mode: a fixed string must be an option's display text and a non-fixed index must be
      // below the option count; failures reset the test to the default.
      for (int i = 0; i < tests.size(); i++) {
        MultiValue mv = tests.elementAt(i);
        if (mv != null) {
          TestValue val = mv.getSelectedTestValue();
          if (mv.isFixed()) {
            if (val instanceof StringTestValue) {
              String s = ((StringTestValue) val).getValue();
              if (!containsOption(s)) {
                tests.setElementAt(createDefaultTest(), i);
                ret = false;
              }
            }
          } else {
            if (val instanceof IntegerTestValue) {
              int idx = ((IntegerTestValue) val).intValue();
              if (idx >= options.size()) {
                tests.setElementAt(createDefaultTest(), i);
                ret = false;
              }
            }
          }
        }
      }
    }
    return ret;
  }

  /**
   * Matches display text, not submit values.
   */
  public boolean containsOption(String value) {
    for (Option opt : options) {
      if (StringUtil.equals(opt.getDisplay(), value)) {
        return true;
      }
    }

    return false;
  }

  /**
   * With duplicate display texts the first option wins.
   */
  Option getOptionWithDisplayValue(String value) {
    for (Option opt : options) {
      if (StringUtil.equals(opt.getDisplay(), value)) {
        return opt;
      }
    }

    return null;
  }

  /**
   * With duplicate submit values the first option wins.
   */
  Option getOptionWithValue(String value) {
    for (Option opt : options) {
      if (StringUtil.equals(opt.getValue(), value)) {
        return opt;
      }
    }

    return null;
  }

  /**
   * The type decides how the provider's value is matched: 2 is an option index, 0 compares submit
   * values and 1 compares display text. A non-numeric index, a negative index or one beyond the
   * options, or no match all give the default submit value.
   */
  private String getOption(ParameterizedTestValue value, FormTestDataProvider provider) throws DataSourceException {
    if (provider != null) {
      int type = value.getType();
      if (type == 2) {
        int index;
        try {
          index = provider.intValue(value);
        } catch (NumberFormatException e) {
          return (String) getDefaultSubmitValue();
        }
        // Out-of-range indices fall through to the default submit value below.
        if (index > -1 && index < options.size()) {
          Option option = options.elementAt(index);
          return option.getValue();
        }
      } else {
        String sValue = provider.getValue(value);
        for (Option option : options) {
          if (type == 0 && StringUtil.equals(option.getValue(), sValue)) {
            return option.getValue();
          }
          if (type == 1 && StringUtil.equals(option.getDisplay(), sValue)) {
            return option.getValue();
          }
        }
      }
    }

    return (String) getDefaultSubmitValue();
  }

  /**
   * Maps each provider value to an option's submit value according to the value's type, skipping
   * duplicates, e.g. type 1 values ["Red","Red","Blue"] give ["r","b"]. Unparseable indices and
   * unmatched values are ignored.
   */
  public String[] getOptions(ParameterizedTestValue value, FormTestDataProvider provider) throws DataSourceException {
    Vector<String> ret = new Vector<String>();

    if (provider != null) {
      String[] values = provider.getValues(value);
      for (int i = 0; i < values.length; i++) {
        String sValue = values[i];
        switch (value.getType()) {
          case 0: {
            Option option = getOptionWithValue(sValue);
            if (option != null && !ret.contains(sValue)) {
              ret.add(option.getValue());
            }
          }
          break;
          case 1: {
            Option option = getOptionWithDisplayValue(sValue);
            if (option != null && !ret.contains(option.getValue())) {
              ret.add(option.getValue());
            }
          }
          break;
          case 2: {
            try {
              int index = Integer.parseInt(sValue);
              if (index > -1 && index < options.size()) {
                Option option = options.elementAt(index);
                if (!ret.contains(option.getValue())) {
                  ret.add(option.getValue());
                }
              } else if (index != -1) {
                options.size();
              }
            } catch (NumberFormatException e) {
            }
          }
          break;
          default: {
            AppLogger.firewall(NL_UNEXPECTED_TYPE + value.getType());
          }
        }
      }
    }

    // Reached from getValues for multiple selects, where the default is a String[], so an empty
    // match list submits the current selection.
    if (ret.size() == 0) {
      return (String[]) getDefaultSubmitValue();
    }

    return ret.toArray(new String[0]);
  }

  /**
   * Nameless selects post nothing; a multiple select posts one pair per value.
   */
  void postEncoded(FormBuffer buffer, MultiValue value, FormTestDataProvider provider) throws DataSourceException {
    if (value == null || name == null || name.length() == 0) {
      return;
    }

    if (multiple) {
      String[] values = getValues(value, provider);
      postEncoded(buffer, values);
    } else {
      String val = getValue(value, provider);
      postEncoded(buffer, val);
    }
  }

  /**
   * Each pair is URL-encoded and ends with '&', the last one included, e.g. name c with values a
   * and b appends "c=a&c=b&".
   */
  private void postEncoded(FormBuffer buffer, String[] values) {
    if (values == null) {
      return;
    }

    for (int i = 0; i < values.length; i++) {
      buffer.append(encode(name));
      buffer.append("=");
      buffer.append(encode(values[i]));
      buffer.append("&");
    }
  }

  void postFormMail(FormBuffer buffer, MultiValue value, FormTestDataProvider provider) throws DataSourceException {
    if (value == null || name == null || name.length() == 0) {
      return;
    }

    if (multiple) {
      String[] values = getValues(value, provider);
      postFormMail(buffer, values);
    } else {
      String val = getValue(value, provider);
      postFormMail(buffer, val);
    }
  }

  /**
   * Form-mail output is not encoded; each pair ends with a newline.
   */
  private void postFormMail(FormBuffer buffer, String[] values) {
    if (values == null) {
      return;
    }

    for (int i = 0; i < values.length; i++) {
      buffer.append(name);
      buffer.append("=");
      buffer.append(values[i]);
      buffer.append("\n");
    }
  }

  void postFormData(FormBuffer buffer, MultiValue value, FormTestDataProvider provider) throws DataSourceException {
    if (value == null || name == null || name.length() == 0) {
      return;
    }

    if (multiple) {
      String[] values = getValues(value, provider);
      postFormData(buffer, values);
    } else {
      String val = getValue(value, provider);
      postFormData(buffer, val);
    }
  }

  /**
   * Each value becomes its own part through the inherited single-value writer.
   */
  private void postFormData(FormBuffer buffer, String[] values) {
    if (values == null) {
      return;
    }

    for (int i = 0; i < values.length; i++) {
      super.postFormData(buffer, name, values[i]);
    }
  }

  public String onChange() {
    return BeginAnchor.getTokenValue(tag, NL_ONCHANGE);
  }

  /**
   * A single select gets a string test with its default display text; a multiple select gets a
   * list of the selected display texts.
   */
  public FormMultiValue createDefaultTest() {
    TestValue val = null;
    Object obj = this.getDefaultDisplayValue();
    if (obj instanceof String) {
      val = new StringTestValue((String) obj);
    } else {
      val = new SelectTestValue((String[]) obj);
    }
    return createDefaultTest(val);
  }

  /**
   * Builds a random test. A multiple select picks how many options to use, between none and all of
   * them. A single select picks exactly one option. Both store display text.
   */
  public FormMultiValue createTest() {
    Vector<Option> usable = new Vector<Option>();
    for (Option opt : options) {
      usable.add(opt);
    }

    if (usable.size() == 0) {
      return createMultiValue((Object) null);
    }
    if (multiple) {
      // Math.random() is below 1, so with 3 options ct is 0 to 3; the decrement only guards the
      // top end.
      int ct = (int) (Math.random() * (usable.size() + 1));
      if (ct > usable.size()) {
        ct--;
      }
      if (ct == 0) {
        return createMultiValue((Object) null);
      }
      String[] values = new String[ct];
      for (int x = 0; x < ct; x++) {
        int n;
        do {
          n = (int) (Math.random() * (usable.size()));
        } while (!(n < usable.size()));
        values[x] = usable.elementAt(n).getDisplay();
        // Removing each picked option keeps the choices distinct.
        usable.removeElementAt(n);
      }
      return createMultiValue(values);
    } else {
      int n;
      do {
        n = (int) (Math.random() * (usable.size()));
      } while (!(n < usable.size()));
      String value = usable.elementAt(n).getDisplay();
      return createMultiValue(value);
    }
  }

  /**
   * Arrays go to the list form; anything else, including null, is cast to String.
   */
  public FormMultiValue createMultiValue(Object o) {
    if (o instanceof Object[]) {
      return createMultiValue((Object[]) o);
    }
    return createMultiValue((String) o);
  }

  /**
   * The string is taken as display text, so no value-to-display mapping is done.
   */
  public FormMultiValue createMultiValue(String value) {
    return createFixedTest(createTestValue(value, true));
  }

  /**
   * Each element is converted with toString, so a null element throws NullPointerException.
   */
  public FormMultiValue createMultiValue(Object[] value) {
    String[] values = new String[value.length];
    for (int i = 0; i < value.length; i++) {
      values[i] = value[i].toString();
    }
    return createFixedTest(new SelectTestValue(values));
  }

  /**
   * Identifies the select by name, mode and option submit values, e.g. name color, single, options
   * r and g give "SE-color?2(r)(g)".
   */
  public String getSignature() {
    StringBuffer b = new StringBuffer(NL_SE);
    if (name != null) {
      b.append("-").append(name);
    }
    if (multiple) {
      b.append("*");
    } else {
      b.append("?");
    }

    b.append(options.size());

    for (Option opt : options) {
      b.append("(").append(opt.getValue()).append(")");
    }

    return b.toString();
  }

  /**
   * Replaces the option vector with signature copies of the source's options instead of sharing
   * it.
   */
  protected void copySignature(Input input) {
    super.copySignature(input);

    Select select = (Select) input;

    multiple = select.multiple;

    options = new Vector<Option>();

    for (Option option : select.options) {
      options.add(option.getSignatureCopy());
    }
  }

  public Input getSignatureCopy() {
    Select select = new Select();
    select.copySignature(this);

    return select;
  }

  /**
   * A single select takes its value as any input does. For a multiple select, attribute values that
   * match no option's value are dropped; the rest are stored as display text.
   */
  public void setTestWithAttributeValues(int test, Vector<String> values) {
    if (!multiple) {
      super.setTestWithAttributeValues(test, values);
      return;
    }
    Vector<String> displays = new Vector<String>();
    for (String value : values) {
      Option option = getOptionWithValue(value);
      if (option != null) {
        displays.add(option.getDisplay());
      }
    }
    if (displays != null) {
      String[] disp = displays.toArray(new String[0]);
      SelectTestValue selValue = new SelectTestValue(disp);
      this.setValue(test, this.createFixedTest(selValue));
    }
  }

  /**
   * For a multiple select, gives the first selected submit value or null when nothing is selected.
   */
  public String getDefaultTestValue() {
    if (multiple) {
      String[] values = (String[]) getDefaultSubmitValue();
      if (values.length > 0) {
        return values[0];
      }
      return null;
    }
    return (String) getDefaultSubmitValue();
  }

  public TestValue createTestValue(String value) {
    return createTestValue(value, false);
  }

  /**
   * Unless already display text, a value matching an option's submit value is stored as that
   * option's display; other values pass through unchanged.
   */
  public TestValue createTestValue(String value, boolean valueIsDisplay) {
    if (!valueIsDisplay) {
      Option option = getOptionWithValue(value);
      if (option != null) {
        value = option.getDisplay();
      }
    }
    return super.createTestValue(value);
  }

  /**
   * Checks submit values, unlike containsOption, which checks display text.
   */
  public boolean supportsValue(String value) {
    if (getOptionWithValue(value) != null) {
      return true;
    }
    return false;
  }

  /**
   * Both option flags are unconditionally true for selects.
   */
  public boolean addUserDefinedOption() {
    return true;
  }

  public boolean addIndexOption() {
    return true;
  }

}
