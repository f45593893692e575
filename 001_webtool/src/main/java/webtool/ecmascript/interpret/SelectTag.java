/*
 * Models a select list for scripts and form handling. The constructor starts with no options, and
 * the caller adds each option tag in order through addOption. Every change to the selection,
 * whether from adding, setOptions, setValue or reset, ends in update, which recomputes
 * selectedIndex and the element's value from the options' selected properties. A single select
 * keeps at most one option selected and falls back to its first option when none is marked, while
 * a multiple select may have none. getSubmitValues turns the selection into name and value pairs.
 */
package webtool.ecmascript.interpret;

import FESI.Data.ESBoolean;
import FESI.Data.ESNumber;
import FESI.Data.ESString;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

import com.ellelia.html.BeginAnchor;
import com.ellelia.html.HTMLNode;
import com.ellelia.html.HTMLText;
import com.ellelia.html.HTMLUtil;

/**
 * The script object of a <select> element (HTMLSelectElement of the W3C DOM): its options, the
 * selected index and the value of the selected option.
 */
public class SelectTag extends ECMAFormElement
{
    private static final String NL_SELECTED = "selected";
    private static final String NL_SELECTED_INDEX = "selectedIndex";
    private static final String NL_VALUE = "value";
    private static final String NL_TEXT = "text";

    private final ECMAArray options;
    /**
     * Read once from the tag; it decides between single and multiple behavior in every method
     * below.
     */
    private final boolean multiple;

    /**
     * The script object of an <option> element of a select.
     */
    public static class OptionTag extends ECMATag
    {
        public OptionTag(ECMAInterpreter evaluator, ECMANode parent, BeginAnchor tag, int index)
            throws EcmaScriptException
        {
            super(evaluator, parent, tag);
            // Character entities are decoded and whitespace replaced, then the ends are trimmed.
            // The result is what setOptions compares against, and it serves as the value when
            // there is no value attribute.
            String text = HTMLUtil.replaceHTMLWhitespace(HTMLUtil.processCharacterEntities(getText(tag))).trim();
            String value = tag.tokenValue(NL_VALUE);
            boolean selected = tag.booleanTokenValue(NL_SELECTED);
            putProperty(NL_TEXT, new ESString(text), NL_TEXT.hashCode());
            putProperty(NL_VALUE, new ESString((value != null) ? value : text), NL_VALUE.hashCode());
            putProperty(NL_SELECTED, ESBoolean.makeBoolean(selected), NL_SELECTED.hashCode());
            // defaultSelected keeps the tag's selected attribute, which reset restores after
            // scripts or setOptions change selected.
            putProperty("defaultSelected", ESBoolean.makeBoolean(selected), "defaultSelected".hashCode());
            putProperty("index", new ESNumber(index), "index".hashCode());
            ECMAUtil.putStringProperty(this, tag, "label", "label", "");
            ECMAUtil.putBooleanProperty(this, tag, "disabled", "disabled");
        }

        private static String getText(BeginAnchor tag)
        {
            // the text up to the end tag, or up to the next tag when the end tag is left out
            StringBuilder buf = new StringBuilder();
            for (HTMLNode n = tag.getNext(); n instanceof HTMLText; n = n.getNext())
                buf.append(n.getBody());
            return buf.toString();
        }

        public String getValue() throws EcmaScriptException
        {
            // Reads the property rather than the tag, so a value set by a script is the one
            // setOptions and getSubmitValues use.
            return getProperty(NL_VALUE, NL_VALUE.hashCode()).toString();
        }

        public String getText() throws EcmaScriptException
        {
            return getProperty(NL_TEXT, NL_TEXT.hashCode()).toString();
        }

        public boolean isSelected() throws EcmaScriptException
        {
            return getProperty(NL_SELECTED, NL_SELECTED.hashCode()).booleanValue();
        }

        public void setSelected(boolean selected) throws EcmaScriptException
        {
            putProperty(NL_SELECTED, ESBoolean.makeBoolean(selected), NL_SELECTED.hashCode());
        }
    }

    public SelectTag(ECMAInterpreter evaluator, ECMANode parent, ECMAForm form, BeginAnchor tag)
        throws EcmaScriptException
    {
        super(evaluator, parent, form, tag);
        multiple = tag.booleanTokenValue("multiple");
        options = new ECMAArray(evaluator);
        putProperty("options", options, "options".hashCode());
        putProperty("type", new ESString(multiple ? "select-multiple" : "select-one"), "type".hashCode());
        ECMAUtil.putBooleanProperty(this, tag, "multiple", "multiple");
        ECMAUtil.putNumberProperty(this, tag, "size", "size");
        // With no options yet, this sets selectedIndex to -1 and the value to an empty string.
        update();
    }

    /**
     * Adds an option of the select, read from its tag.
     */
    public OptionTag addOption(ECMANode parent, BeginAnchor tag) throws EcmaScriptException
    {
        // The next index is the current array length, so options keep the order in which they are
        // added.
        int index = ECMAUtil.getArrayLength(options);
        OptionTag option = new OptionTag((ECMAInterpreter) evaluator, parent, tag, index);
        options.putProperty(index, option);
        putProperty("length", new ESNumber(index + 1), "length".hashCode());
        // Example: in a single select, adding A marked selected and then B marked selected leaves
        // only B selected.
        if (!multiple && option.isSelected())
        {
            // a later selected option wins in a single select
            for (int i = 0; i < index; i++)
                getOption(i).setSelected(false);
        }
        // Runs after every addition, so selectedIndex and value are correct even while options are
        // still being read.
        update();
        return option;
    }

    public int getOptionCount() throws EcmaScriptException
    {
        return ECMAUtil.getArrayLength(options);
    }

    public OptionTag getOption(int index) throws EcmaScriptException
    {
        ESValue option = options.getProperty(index);
        return (option instanceof OptionTag) ? (OptionTag) option : null;
    }

    /**
     * Sets selectedIndex and value from the selected options; a single select with no option
     * marked selected shows its first option.
     */
    private void update() throws EcmaScriptException
    {
        int count = getOptionCount();
        int selected = -1;
        for (int i = 0; i < count && selected < 0; i++)
            if (getOption(i).isSelected())
                selected = i;
        // Example: a single select of three options with none selected gets selectedIndex 0 and
        // the first option's value, while a multiple select gets -1 and an empty value. Only
        // selectedIndex changes here; option 0's selected property stays false.
        if (selected < 0 && !multiple && count > 0)
            selected = 0;
        putProperty(NL_SELECTED_INDEX, new ESNumber(selected), NL_SELECTED_INDEX.hashCode());
        String value = (selected >= 0) ? getOption(selected).getValue() : "";
        // super.setValue is required: the overriding setValue calls setOption, which ends in
        // update again and would never return.
        super.setValue(value);
    }

    /**
     * Selects the option whose value (or else text) is the given one.
     */
    public void setOption(String value) throws EcmaScriptException
    {
        setOptions(new String[] { value });
    }

    /**
     * Selects the options whose values (or else texts) are among the given ones, and no other.
     */
    public void setOptions(String[] values) throws EcmaScriptException
    {
        int count = getOptionCount();
        boolean found = false;
        for (int i = 0; i < count; i++)
        {
            OptionTag option = getOption(i);
            boolean select = false;
            // In a single select, once an earlier option has matched, later options are not
            // checked and end up deselected; every value is still tried against the current
            // option. A null array or no match deselects all options, and update then falls back
            // to the first option of a single select.
            for (int k = 0; values != null && k < values.length && !(found && !multiple); k++)
                if (values[k] != null && (values[k].equals(option.getValue()) || values[k].equals(option.getText())))
                    select = true;
            option.setSelected(select);
            found |= select;
        }
        update();
    }

    public void setValue(String value) throws EcmaScriptException
    {
        setOption(value);
    }

    public void reset() throws EcmaScriptException
    {
        int count = getOptionCount();
        for (int i = 0; i < count; i++)
        {
            OptionTag option = getOption(i);
            // Returns each option to the selected state written in its tag.
            option.setSelected(option.getProperty("defaultSelected", "defaultSelected".hashCode()).booleanValue());
        }
        update();
    }

    public String[][] getSubmitValues() throws EcmaScriptException
    {
        String name = getName();
        // A select without a name submits nothing.
        if (name == null || name.length() == 0)
            return new String[0][];
        int count = getOptionCount();
        java.util.List<String[]> values = new java.util.ArrayList<String[]>();
        for (int i = 0; i < count; i++)
            if (getOption(i).isSelected())
                values.add(new String[] { name, getOption(i).getValue() });
        // Repeats the fallback of update, which sets only selectedIndex and not option 0's
        // selected property, so the first option must be added here explicitly.
        if (values.isEmpty() && !multiple && count > 0)
            values.add(new String[] { name, getOption(0).getValue() });
        return values.toArray(new String[values.size()][]);
    }
}
