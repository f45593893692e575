package webtool.data;

import com.ellelia.data.ToolControlDataSourceUser;
import com.ellelia.gui.Applyable;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.util.List;
import java.util.Vector;

import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

/**
 * A ParameterizedValueControl is a modifiable dual control that allows 
 * users to enter a fixed input or choose a parameterized value from 
 * the data source columns.
 * 
 */
public class ParameterizedValueControl 
    extends DualControl implements Applyable
{

    private MultiValue multiValue;
    private TextOption textOption;

    public ParameterizedValueControl(MultiValue multiValue,
                                     ToolControlDataSourceUser toolControlDS)
    {
        // A null data source user passes a null column list.
        this(multiValue,
            toolControlDS != null ? toolControlDS.getColumnNames() : null);
    }

    /**
     * @param multiValue MultiValue to use to construct the controls.
     * @param columns List of columns to use for the parameterized test value.
     *
     */
    public ParameterizedValueControl(MultiValue multiValue,
                                     List<String> columns)
    {
        this(multiValue, columns, null);
    }
    
    public ParameterizedValueControl(MultiValue multiValue,
                                     List<String> columns,
                                     boolean isPassword)
    {
        this(multiValue, columns, null, isPassword, false);
    }

    /**
     * @param multiValue MultiValue to use to construct the controls.
     *
     */
    public ParameterizedValueControl(MultiValue multiValue, List<String> columns,
                                     NameValuePairCreator creator)
    {
        this(multiValue, columns, creator, false, false);
    }

    /**
     * @param multiValue MultiValue to use to construct the controls.
     * @param isTextArea boolean to indicate if a text area should be used for the fixed input
     */
    public ParameterizedValueControl(MultiValue multiValue,
                                     ToolControlDataSourceUser toolControlDS,
                                     boolean isTextArea)
    {
        this(multiValue,
            toolControlDS != null ? toolControlDS.getColumnNames() : null,
            null,
            false,
            isTextArea);
    }

    /**
     * @param multiValue MultiValue to use to construct the controls.
     * @param creator NameValuePairCreator for additional options.
     * @param isPassword boolean to indicate if a password field should be used for the fixed value.
     * @param isTextArea boolean to indicate if a text area should be used for the fixed input
     *
     */
    public ParameterizedValueControl(MultiValue multiValue,
                                     List<String> columns,
                                     NameValuePairCreator creator,
                                     boolean isPassword,
                                     boolean isTextArea) {
        this.multiValue = multiValue;

        this.setAnchor(GridBagConstraints.WEST);
        this.textOption = createTextOption(isPassword, isTextArea);

        // multiValue and its fixed test value must be non-null; the text field starts with the
        // fixed value's toString.
        final TestValue fixedValue = multiValue.getFixedTestValue();
        this.textOption.setText(fixedValue.toString());

        // Get any additional options from the Creator.
        Vector options = null;
        // If the creator disallows parameterized selection, construct receives null columns
        // instead of the caller's list.
        if (creator != null) {
            options = creator.getAdditionalOptions(multiValue.getFixedValue());
            if (!creator.allowParameterizedSelection()) {
                columns = null;
            }
        }
        // options is always non-null here. The creator's options come first, followed by
        // multiValue's.
        if (options == null) {
            options = new Vector();
        }
        options.addAll(multiValue.getAdditionalOptions());

        this.construct(
            this.textOption, 
            multiValue.getColumnName(), 
            options,
            columns, 
            false,
            multiValue.getSelectedIndex()); 
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        // The text option's control is toggled along with the dual control and may be null.
        final Component control = this.textOption.getControl();
        if ( control != null )
            control.setEnabled(enabled);
    }

    public void setFixedValue(String fixedValue) {
        this.textOption.setText(fixedValue);
    }

    /**
     * Return the textOption field text.
     *
     */
    public String getFixedValue() {
        return this.textOption.getText(); 
    }

    public void addDocumentListener(DocumentListener listener) {
        final Component control = this.textOption.getControl();
        // Listeners are attached only when the control is a text component; otherwise the call has
        // no effect.
        if ( control instanceof JTextComponent )
        { ((JTextComponent)control).getDocument().addDocumentListener(listener); }
    }

    public void update(MultiValue multiValue, List<String> columns) {
        // Options are rebuilt from multiValue alone; creator options from construction are not
        // added again. this.multiValue is not replaced, so apply() still writes to the instance
        // given at construction.
        this.textOption.setText(multiValue.getFixedTestValue().toString());
        this.reconstruct(this.textOption,
                         multiValue.getColumnName(),
                         multiValue.getAdditionalOptions(),
                         columns,
                         false,
                         multiValue.getSelectedIndex());
    }

    //
    //  Applyable methods
    //

    @Override
    public void apply() {
        // The parameterized option's value is cast to ParameterizedTestValue; any other type
        // throws ClassCastException.
        this.multiValue.setFixedTestValue(this.fixedOption.getValue());
        this.multiValue.setParameterizedTestValue((ParameterizedTestValue)this.paramOption.getValue());
        this.multiValue.setSelectedIndex(this.getSelectedIndex());
    }

    public MultiValue createMultiValue() { 
        // The third argument is true only when the selected index is -2.
        return new MultiValue(this.fixedOption.getValue(),
                              (ParameterizedTestValue)this.paramOption.getValue(), 
                              (this.getSelectedIndex() == -2));
    }

    public Component getTextOptionControl()
    {
        Component c = null;
        if ( this.textOption != null )
        { c = this.textOption.getControl(); }
        return c;
    }

    /**
     * Called from the constructor, so an override runs before the subclass's own fields are
     * initialised.
     */
    protected TextOption createTextOption(boolean isPassword, boolean isTextArea)
    {
        return new TextFieldOption(DualControlOption.STR_FIXED, isPassword, isTextArea);
    }

}
