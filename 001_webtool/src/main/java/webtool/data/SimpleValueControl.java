/*
 * Edits a SimpleValue through a combo box of two modes, whose choice flips a CardLayout between a
 * text field for the fixed value and a combo box of data source columns. The constructor fills
 * both parts from the value, and apply writes them back. Nothing reaches the value until apply is
 * called.
 */
package webtool.data;

import com.ellelia.data.ToolControlDataSourceUser;
import com.ellelia.gui.Applyable;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

/**
 * Edits a simple value: either a fixed text or a column of the data source.
 */
public class SimpleValueControl extends JPanel implements Applyable
{
    private static final long serialVersionUID = 1L;

    private final SimpleValue value;
    private final JTextComponent fixed;
    private final JComboBox mode;
    private final JComboBox columns;

    public SimpleValueControl(SimpleValue value, ToolControlDataSourceUser user)
    {
        this(value, user, new JTextField());
    }

    public SimpleValueControl(SimpleValue value, ToolControlDataSourceUser user, JTextComponent fixedControl)
    {
        super(new BorderLayout(2, 2));
        this.value = value;
        // A null custom control falls back to a single-line text field.
        fixed = fixedControl != null ? fixedControl : new JTextField();
        fixed.setText(value.getFixedValue());
        columns = new JComboBox();
        // The mode items are the same strings used as card names below, so the selected item names
        // the card to show.
        mode = new JComboBox(new String[] {DualControlOption.STR_FIXED, DualControlOption.STR_PARAMETERIZED});
        final CardLayout cards = new CardLayout();
        final JPanel valuePanel = new JPanel(cards);
        valuePanel.add(fixed, DualControlOption.STR_FIXED);
        valuePanel.add(columns, DualControlOption.STR_PARAMETERIZED);
        mode.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e)
            {
                cards.show(valuePanel, String.valueOf(mode.getSelectedItem()));
            }
        });
        // Columns are listed before the mode is chosen, so the value's column is already selected
        // when the parameterized card can appear.
        updateColumnNames(user);
        List<String> names = user != null ? user.getColumnNames() : null;
        // With no columns to pick from, the mode combo is left out and the control shows only the
        // fixed text.
        if (names != null && !names.isEmpty())
            add(mode, BorderLayout.WEST);
        // Parameterized mode (index 1) is chosen only when the value is parameterized and columns
        // exist; otherwise the fixed mode is chosen.
        mode.setSelectedIndex(value.isParameterized() && names != null && !names.isEmpty() ? 1 : 0);
        // The card is shown directly because setSelectedIndex fires no item event when the index
        // does not change, for example when it stays at 0.
        cards.show(valuePanel, String.valueOf(mode.getSelectedItem()));
        add(valuePanel, BorderLayout.CENTER);
    }

    /**
     * Lists the columns of the user's data source, keeping the value's column selected.
     */
    public void updateColumnNames(ToolControlDataSourceUser user)
    {
        // Clearing first keeps repeated calls from listing a column twice.
        columns.removeAllItems();
        List<String> names = user != null ? user.getColumnNames() : null;
        if (names != null)
            for (String n : names)
                columns.addItem(n);
        if (value.getColumnName() != null)
            columns.setSelectedItem(value.getColumnName());
    }

    public void apply()
    {
        // The fixed text is saved in both modes, so switching back to fixed keeps what was typed.
        value.setFixedValue(fixed.getText());
        // Parameterized needs both the mode and a selected column; with no columns, the value is
        // set to fixed and its old column name is left as it was.
        boolean param = mode.getSelectedIndex() == 1 && columns.getSelectedItem() != null;
        if (param)
            value.setColumnName((String)columns.getSelectedItem());
        value.setParameterized(param);
    }

    public void setEnabled(boolean enabled)
    {
        // Each part is set too, since enabling the panel alone leaves its children as they were.
        super.setEnabled(enabled);
        fixed.setEnabled(enabled);
        mode.setEnabled(enabled);
        columns.setEnabled(enabled);
    }
}
