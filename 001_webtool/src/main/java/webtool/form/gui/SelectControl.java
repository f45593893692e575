/*
 * Edits a select through a JList of its display texts, allowing one or several choices as the
 * select does. The starting selection is the select's default display value unless the test
 * recorded a value, and the chosen texts are turned back into a test value when the panel applies
 * it.
 */
package webtool.form.gui;

import java.awt.BorderLayout;
import java.util.List;
import java.util.Vector;

import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import webtool.data.TestValue;
import webtool.form.DefaultTestValue;
import webtool.form.FormMultiValue;
import webtool.form.Select;
import webtool.form.SelectTestValue;

/**
 * Chooses the options of a select taken in a test, by their shown text; a select that allows
 * several choices takes several.
 */
public class SelectControl extends InputControl
{
    private static final long serialVersionUID = 1L;
    private static final int VISIBLE_ROWS = 4;

    private final Select select;
    private final JList list;

    public SelectControl(Select input, FormMultiValue value, FormPanel panel)
    {
        super(input, panel);
        select = input;
        Vector<String> displays = input.getDisplayValues();
        list = new JList(displays);
        list.setSelectionMode(input.isMultiple() ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION
                                                 : ListSelectionModel.SINGLE_SELECTION);
        // Shows between one and four rows: ten options give 4, two give 2, and an empty select
        // still gets 1.
        list.setVisibleRowCount(Math.min(VISIBLE_ROWS, Math.max(1, displays.size())));
        Object shown = input.getDefaultDisplayValue();
        if (value != null) {
            TestValue tv = value.getSelectedTestValue();
            if (tv instanceof SelectTestValue)
                shown = ((SelectTestValue)tv).getStringValues();
            else if (tv != null && !(tv instanceof DefaultTestValue))
                shown = tv.toString();
        }
        select(displays, shown);
        add(new JScrollPane(list), BorderLayout.CENTER);
    }

    private void select(Vector<String> displays, Object shown)
    {
        // Each recorded text is looked up among the display texts and unknown ones are dropped;
        // with displays [a, b, c], recorded ["b", "x"] selects only index 1.
        if (shown instanceof String[]) {
            String[] s = (String[])shown;
            Vector<Integer> idx = new Vector<Integer>();
            for (String d : s) {
                int i = displays.indexOf(d);
                if (i >= 0)
                    idx.add(i);
            }
            int[] indices = new int[idx.size()];
            for (int i = 0; i < indices.length; i++)
                indices[i] = idx.elementAt(i);
            list.setSelectedIndices(indices);
        } else if (shown != null) {
            // A single text is selected and scrolled into view.
            list.setSelectedValue(shown, true);
        }
    }

    public FormMultiValue createFormMultiValue()
    {
        List selected = list.getSelectedValuesList();
        // A multiple select saves all chosen texts, which can be an empty array when nothing is
        // chosen.
        if (select.isMultiple())
            return select.createMultiValue(selected.toArray());
        // A single select with nothing chosen saves the page default instead of an empty choice.
        if (selected.isEmpty())
            return select.createDefaultTest();
        return select.createMultiValue((String)selected.get(0));
    }

    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        list.setEnabled(enabled);
    }
}
