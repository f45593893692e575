/*
 * Builds a Swing panel for a RunnableOutputConfig that toggles recording, picks which detail kinds
 * (errors, successes) are kept, and limits recording by count or kilobytes. Every control's
 * listener writes its new value into recordConfig at once, then recomputes which controls are
 * enabled. Those enabled flags are stored in componentStates and pushed to the controls by
 * reflectComponentStates, which lets setEnabled(true) restore them after setEnabled(false) has
 * greyed everything out. checkLimitWarning shows or removes a warning label under the limit row
 * when the entered limit passes a threshold.
 */
package com.ellelia.simulator.output.raw.view;

import com.ellelia.app.App;
import com.ellelia.gui.WholeNumberField;
import com.ellelia.simulator.output.raw.RunnableOutputConfig;
import com.ellelia.simulator.output.raw.RunnableOutputConfig.OutputLimitType;
import com.ellelia.simulator.view.ApplyableView;
import com.ellelia.simulator.view.ResourceBundleManager;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

public class RunnableOutputConfigView
    extends ApplyableView
{
    /**
     * A count limit strictly above this shows the warning. The value is also passed into the
     * warning message text.
     */
    static final int COUNT_WARNING_LIMIT = 500;

    /**
     * A size limit in kilobytes strictly above this shows the warning. It is the second argument
     * of the warning message.
     */
    static final int SIZE_WARNING_LIMIT = 5000;

    //
    // Resource strings.
    //
    private static final String STR_RECORD_DETAILS =
        ResourceBundleManager.getString("record.details");

    private static final String STR_ERROR_DETAILS =
        ResourceBundleManager.getString("error.details");

    private static final String STR_SUCCESS_DETAILS =
        ResourceBundleManager.getString("success.details");

    private static final String STR_RECORDING_LIMIT =
        ResourceBundleManager.getString("recording.limit");

    private static final String STR_RECORD_FIRST =
        ResourceBundleManager.getString("record.first");

    private static final String STR_RECORD_ALL =
        ResourceBundleManager.getString("record.all");

    private static final String STR_DETAILS =
        ResourceBundleManager.getString("details");

    private static final String STR_KILO_BYTES =
        ResourceBundleManager.getString("kbytes");

    //
    // Settings for record errors GUI components.
    //
    protected RunnableOutputConfig recordConfig;
    protected JCheckBox recordDetails;
    protected JCheckBox recordErrorDetails;
    protected JCheckBox recordSuccessDetails;
    protected JRadioButton recordFirstN;
    protected JRadioButton recordAll;
    protected JComboBox limitType; // combo in order to choose between outputLimitType options
    protected WholeNumberField limitValueField;

    /**
     * Holds the wanted enabled flag for each control, worked out from recordConfig. It is kept
     * apart from the controls so that re-enabling the view restores these flags instead of
     * enabling everything.
     */
    protected Map<JComponent, Boolean> componentStates = new HashMap<JComponent, Boolean>();

    /**
     * Holds the limit row in CENTER and, while shown, the warning label in SOUTH.
     */
    protected JPanel limitPanelContainer;
    /**
     * Null until the warning is first shown. After hideLimitWarning it still points at the removed
     * label.
     */
    protected JLabel limitWarning;

    /**
     * The whole UI is built here, and init reads recConfig immediately, so it must not be null.
     */
    public RunnableOutputConfigView(RunnableOutputConfig recConfig)
    {
        this.recordConfig = recConfig;
        init();
    }

    public JCheckBox getSuccessDetailsControl()
    {
        return recordSuccessDetails;
    }

    public JCheckBox getErrorDetailsControl()
    {
        return recordErrorDetails;
    }

    /**
     * removeAll comes first so that calling this again rebuilds the panel rather than adding a
     * second copy.
     */
    protected void init()
    {
        removeAll();

        setLayout(new BorderLayout());

        final JPanel detPanel = new JPanel(new GridBagLayout());
        final GridBagLayout detBag = (GridBagLayout) detPanel.getLayout();
        final GridBagConstraints detCon = new GridBagConstraints();

        detCon.insets  = new Insets(0, 0, 0, 0);
        detCon.anchor = GridBagConstraints.WEST;
        detCon.gridwidth  = 1;
        detCon.gridheight = 1;
        detCon.gridx = 0;
        detCon.gridy = 0;
        detCon.weightx = 1;

        recordErrorDetails = new JCheckBox(STR_ERROR_DETAILS);
        recordErrorDetails.setSelected(recordConfig.getRecordErrorDetails());
        recordErrorDetails.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // The limit controls depend on whether at least one detail kind is recorded, so
                // their states are recomputed after each toggle.
                recordConfig.setRecordErrorDetails(recordErrorDetails.isSelected());
                setLimitComponentStates();
            }
        });

        recordSuccessDetails = new JCheckBox(STR_SUCCESS_DETAILS);
        recordSuccessDetails.setSelected(recordConfig.getRecordSuccessDetails());
        recordSuccessDetails.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                recordConfig.setRecordSuccessDetails(recordSuccessDetails.isSelected());
                setLimitComponentStates();
            }
        });

        detBag.setConstraints(recordErrorDetails, detCon);
        detPanel.add(recordErrorDetails);
        detCon.gridx++;
        detBag.setConstraints(recordSuccessDetails, detCon);
        detPanel.add(recordSuccessDetails);

        // Horizontally constrain panel so child components don't expand.
        final JPanel detContainer = new JPanel(new BorderLayout());
        detContainer.add(detPanel, BorderLayout.WEST);

        final JPanel reportSettingsPanel = new JPanel(new GridBagLayout());
        final GridBagLayout bag = (GridBagLayout) reportSettingsPanel.getLayout();
        final GridBagConstraints c = new GridBagConstraints();

        c.insets  = new Insets(0, 0, 0, 0);
        c.fill = GridBagConstraints.BOTH;
        c.gridwidth  = 1;
        c.gridheight = 1;
        c.weightx = 1;
        c.gridx = 0;
        c.gridy = 0;

        // gridy is incremented before the first add, so the rows start at 1 and row 0 stays empty.
        c.gridy++;
        recordDetails = new JCheckBox(STR_RECORD_DETAILS, recordConfig.getRecord());
        recordDetails.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // The master switch gates both detail checkboxes and, through them, the limit
                // controls, so the full chain is recomputed.
                recordConfig.setRecord(recordDetails.isSelected());
                setDetailsComponentStates();
            }
        });
        bag.setConstraints(recordDetails, c);
        reportSettingsPanel.add(recordDetails);

        c.gridy++;
        // c.insets is never reset after this, so the 20-pixel indent applies to the limit panel
        // below as well as to the detail checkboxes.
        c.insets.left += 20;
        bag.setConstraints(detContainer, c);
        reportSettingsPanel.add(detContainer);

        c.gridy++;
        final JPanel limitPanel = new JPanel(new BorderLayout());
        limitPanel.setBorder(new TitledBorder(STR_RECORDING_LIMIT));
        limitPanel.add(getLimitPanel(), BorderLayout.CENTER);
        bag.setConstraints(limitPanel, c);
        reportSettingsPanel.add(limitPanel);

        JPanel contents = new JPanel(new BorderLayout());
        contents.add(reportSettingsPanel, BorderLayout.CENTER);

        add(contents, BorderLayout.WEST);

        // Runs after every control exists. The call inside getLimitPanel only covered the limit
        // controls, and this one also sets the detail checkboxes.
        setDetailsComponentStates();
    }

    /**
     * Creates a panel of limit output related components.
     * @return limit panel
     */
    protected JPanel getLimitPanel()
    {
        // Created before the controls because checkLimitWarning, called at the end of this method,
        // adds the warning label to it.
        limitPanelContainer = new JPanel(new BorderLayout());

        final JPanel limitPanel = new JPanel(new GridBagLayout());
        final GridBagLayout bag = (GridBagLayout) limitPanel.getLayout();
        final GridBagConstraints c = new GridBagConstraints();

        c.insets  = new Insets(0, 0, 0, 0);
        c.anchor = GridBagConstraints.WEST;
        c.gridwidth  = 1;
        c.gridheight = 1;
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1;

        recordAll = new JRadioButton(STR_RECORD_ALL);
        recordFirstN = new JRadioButton(STR_RECORD_FIRST);

        final ButtonGroup recordErrGroup = new ButtonGroup();
        recordErrGroup.add(recordFirstN);
        recordErrGroup.add(recordAll);

        recordAll.setSelected(!recordConfig.isLimited());
        recordFirstN.setSelected(recordConfig.isLimited());

        // One upper bound serves both modes, so a count and a size in KB share the range 0 to
        // 1,000,000.
        final int MAX_LIMIT_FIELD_VALUE = 1000000;
        final int LIMIT_FIELD_COLUMNS = 6;

        // The field starts with the stored count or the stored KB value, depending on the current
        // limit type.
        if (recordConfig.getOutputLimitType().equals(OutputLimitType.COUNT_LIMIT))
        {
            limitValueField = new WholeNumberField(recordConfig.getLimitCountValue(), 0, MAX_LIMIT_FIELD_VALUE, null);
        }
        else if (recordConfig.getOutputLimitType().equals(OutputLimitType.SIZE_LIMIT))
        {
            limitValueField = new WholeNumberField(recordConfig.getLimitSizeKBValue(), 0, MAX_LIMIT_FIELD_VALUE, null);
        }
        limitValueField.setColumns(LIMIT_FIELD_COLUMNS);

        // The field's value goes into whichever setting matches the current type, so the count and
        // size limits are kept separately. For example, in count mode, entering 600 stores a count
        // of 600, and because 600 > 500 the warning appears.
        limitValueField.addCustomListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                if (recordConfig.getOutputLimitType().equals(OutputLimitType.COUNT_LIMIT))
                {
                    recordConfig.setLimitCountValue(limitValueField.getValue());
                }
                else if (recordConfig.getOutputLimitType().equals(OutputLimitType.SIZE_LIMIT))
                {
                    recordConfig.setLimitSizeKBValue(limitValueField.getValue());
                }
                checkLimitWarning();
            }
        });

        limitType = new JComboBox();
        limitType.addItem(STR_DETAILS);
        limitType.addItem(STR_KILO_BYTES);

        // Any type other than COUNT_LIMIT selects the kilobytes entry.
        if (recordConfig.getOutputLimitType().equals(OutputLimitType.COUNT_LIMIT))
        {
            limitType.setSelectedItem(STR_DETAILS);
        }
        else
        {
            limitType.setSelectedItem(STR_KILO_BYTES);
        }

        // Switching the unit changes the config type and loads that type's stored value into the
        // field. Each mode keeps its own number, and the warning is then rechecked against the new
        // threshold.
        limitType.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                if (limitType.getSelectedItem().equals(STR_DETAILS))
                {
                    recordConfig.setOutputLimitType(OutputLimitType.COUNT_LIMIT);
                    limitValueField.setValue(recordConfig.getLimitCountValue());
                }
                else
                {
                    recordConfig.setOutputLimitType(OutputLimitType.SIZE_LIMIT);
                    limitValueField.setValue(recordConfig.getLimitSizeKBValue());
                }
                checkLimitWarning();
            }
        });

        // Shared by both radio buttons: the config counts as limited whenever "all" is not
        // selected.
        ActionListener listener = new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                recordConfig.setLimited(!recordAll.isSelected());
                setLimitComponentStates();
            }
        };

        recordAll.addActionListener(listener);
        recordFirstN.addActionListener(listener);

        // The row reads: "first" radio, number field, unit combo with a 2-pixel gap, then the
        // "all" radio set 25 pixels apart.
        bag.setConstraints(recordFirstN, c);
        limitPanel.add(recordFirstN, c);
        c.gridx++;
        bag.setConstraints(limitValueField, c);
        limitPanel.add(limitValueField, c);
        c.gridx++;
        c.insets.left = 2;
        bag.setConstraints(limitType, c);
        limitPanel.add(limitType, c);
        c.gridx++;
        c.insets.left = 25;
        bag.setConstraints(recordAll, c);
        limitPanel.add(recordAll, c);

        limitPanelContainer.add(limitPanel, BorderLayout.CENTER);

        // Sets the initial enabled states and warning visibility from the loaded config.
        setLimitComponentStates();
        checkLimitWarning();

        limitPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

        return limitPanelContainer;
    }

    /**
     * Compares the field's value, not the config, against the threshold for the current type. The
     * test is strictly greater: a size of 5000 KB hides the warning and 5001 shows it. For any
     * other type nothing changes.
     */
    protected void checkLimitWarning()
    {
        if (recordConfig.getOutputLimitType().equals(OutputLimitType.COUNT_LIMIT))
        {
            if (limitValueField.getValue() > COUNT_WARNING_LIMIT)
            {
                showLimitWarning();
            }
            else
            {
                hideLimitWarning();
            }
        }
        else if (recordConfig.getOutputLimitType().equals(OutputLimitType.SIZE_LIMIT))
        {
            if (limitValueField.getValue() > SIZE_WARNING_LIMIT)
            {
                showLimitWarning();
            }
            else
            {
                hideLimitWarning();
            }
        }
    }

    /**
     * Any earlier label is removed before the new one is added, so SOUTH holds a single warning.
     * revalidate and repaint are needed because the component tree changes after the panel may
     * already be on screen.
     */
    protected void showLimitWarning()
    {
        final String NL_FATAL_ERRROR = "fatalError";
        final Icon warningIcon = App.getApp().getIcon(NL_FATAL_ERRROR);

        final String STR_WARN_MESSAGE =
            ResourceBundleManager.getString(
                "record.details.limit.warning",
                new Object[] {
                    COUNT_WARNING_LIMIT,
                    SIZE_WARNING_LIMIT});

        if (limitWarning != null)
        {
            limitPanelContainer.remove(limitWarning);
        }

        limitWarning = new JLabel(STR_WARN_MESSAGE, warningIcon, JLabel.LEFT);

        limitPanelContainer.add(limitWarning, BorderLayout.SOUTH);

        limitPanelContainer.revalidate();
        limitPanelContainer.repaint();
    }

    /**
     * Removes the label from the container but keeps the field pointing at it.
     */
    protected void hideLimitWarning()
    {
        if (limitWarning != null)
        {
            limitPanelContainer.remove(limitWarning);
        }

        limitPanelContainer.revalidate();
        limitPanelContainer.repaint();
    }

    /**
     * Both radio buttons are enabled only when recording is on and at least one detail kind is
     * recorded. The field and unit combo also need "first N" to be selected. Example: recording
     * on, errors on, successes off, "all" selected gives enabled radios with the field and combo
     * disabled.
     */
    protected void setLimitComponentStates()
    {
        componentStates.put(limitValueField,
            recordConfig.getRecord() &&
            recordConfig.isLimited() &&
            (recordConfig.getRecordErrorDetails() || recordConfig.getRecordSuccessDetails()));

        componentStates.put(limitType,
            recordConfig.getRecord() &&
            recordConfig.isLimited() &&
            (recordConfig.getRecordErrorDetails() || recordConfig.getRecordSuccessDetails()));

        componentStates.put(recordFirstN,
            recordConfig.getRecord() &&
            (recordConfig.getRecordErrorDetails() || recordConfig.getRecordSuccessDetails()));

        componentStates.put(recordAll,
            recordConfig.getRecord() &&
            (recordConfig.getRecordErrorDetails() || recordConfig.getRecordSuccessDetails()));

        reflectComponentStates();
    }

    /**
     * Calls setLimitComponentStates, which already applies the map, so the reflect call after it
     * repeats the same work.
     */
    protected void setDetailsComponentStates()
    {
        componentStates.put(recordErrorDetails, recordConfig.getRecord());
        componentStates.put(recordSuccessDetails, recordConfig.getRecord());

        setLimitComponentStates();
        reflectComponentStates();
    }

    /**
     * The warning label follows recordAll's enabled state, which always matches recordFirstN's, so
     * the label greys out together with the whole limit section.
     */
    protected void reflectComponentStates()
    {
        for (Map.Entry<JComponent, Boolean>  e : componentStates.entrySet())
        {
            e.getKey().setEnabled(e.getValue().booleanValue());
        }

        if (limitWarning != null)
        {
            limitWarning.setEnabled(recordAll.isEnabled());
        }
    }

    /**
     * Enabling does not turn every control on. recordDetails is always enabled, and the rest take
     * their flags from componentStates. Disabling greys out every control regardless of the map.
     */
    @Override
    public void setEnabled(boolean enabled)
    {

        if (enabled)
        {
            this.recordDetails.setEnabled(true);
            reflectComponentStates();
        }
        else
        {
            this.recordDetails.setEnabled(false);
            this.recordErrorDetails.setEnabled(false);
            this.recordSuccessDetails.setEnabled(false);
            this.recordFirstN.setEnabled(false);
            this.limitValueField.setEnabled(false);
            this.recordAll.setEnabled(false);
            this.limitType.setEnabled(false);

            if (limitWarning != null)
            {
                this.limitWarning.setEnabled(false);
            }
        }
    }

    /**
     * Always returns null, because the view does no validation of its own.
     */
    public String canApply()
    {
        return null;
    }

    /**
     * Empty because every listener has already written its value into recordConfig.
     */
    public void apply()
    {
    }
}
