/*
 * Provides a Swing panel for editing a WritableDataSourceImpl: a spreadsheet over a copy of its
 * model, two radio-button groups for the reset type and the write mode, and a check box for
 * resetting per iteration. The constructor fills the widgets from the data source's current
 * settings. Nothing reaches the data source until apply() copies the edited model back, stores the
 * chosen type, mode and flag, and resets the data. setEnabled passes the enabled state on to every
 * widget.
 */
package com.ellelia.data;

import com.ellelia.gui.GuiConstants;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Edits a writable data source: its columns and default values in a spreadsheet, when it is
 * reset (its type) and how writes fill it (its mode).
 */
public class WritableDataSourceImplControl extends JPanel
{
	private static final long serialVersionUID = 1L;

	private final WritableDataSourceImpl impl;
	private final Spreadsheet spreadsheet;
	private final JRadioButton typeSetup;
	private final JRadioButton typeStandard;
	private final JRadioButton typeSuite;
	private final JRadioButton modeSingle;
	private final JRadioButton modeOverwrite;
	private final JRadioButton modeAppend;
	private final JCheckBox resetPerIteration;
	private final JLabel typeLabel;
	private final JLabel modeLabel;

	public WritableDataSourceImplControl(WritableDataSourceImpl impl)
	{
		super(new BorderLayout());
		this.impl = impl;
		// The spreadsheet edits a copy of the model, so closing the panel without calling apply()
		// leaves the data source's model unchanged.
		spreadsheet = new Spreadsheet(impl.getModel().copy());
		add(spreadsheet.getScrollPane(), BorderLayout.CENTER);

		JPanel options = new JPanel(new FlowLayout(FlowLayout.LEFT));
		typeLabel = new JLabel(GuiConstants.get("writable.reset") + ":"); //$NON-NLS-1$ //$NON-NLS-2$
		typeSetup = new JRadioButton(GuiConstants.get("writable.type.setup")); //$NON-NLS-1$
		typeStandard = new JRadioButton(GuiConstants.get("writable.type.standard")); //$NON-NLS-1$
		typeSuite = new JRadioButton(GuiConstants.get("writable.type.suite")); //$NON-NLS-1$
		ButtonGroup types = new ButtonGroup();
		types.add(typeSetup);
		types.add(typeStandard);
		types.add(typeSuite);
		// A button is selected only when the stored type equals its constant. If the type matches
		// none of the three, no button starts selected.
		typeSetup.setSelected(impl.isWritableType(WritableDataSourceImpl.TYPE_SETUP));
		typeStandard.setSelected(impl.isWritableType(WritableDataSourceImpl.TYPE_STANDARD));
		typeSuite.setSelected(impl.isWritableType(WritableDataSourceImpl.TYPE_SUITE));
		options.add(typeLabel);
		options.add(typeSetup);
		options.add(typeStandard);
		options.add(typeSuite);

		modeLabel = new JLabel(GuiConstants.get("writable.mode") + ":"); //$NON-NLS-1$ //$NON-NLS-2$
		modeSingle = new JRadioButton(GuiConstants.get("writable.mode.single")); //$NON-NLS-1$
		modeOverwrite = new JRadioButton(GuiConstants.get("writable.mode.overwrite")); //$NON-NLS-1$
		modeAppend = new JRadioButton(GuiConstants.get("writable.mode.append")); //$NON-NLS-1$
		ButtonGroup modes = new ButtonGroup();
		modes.add(modeSingle);
		modes.add(modeOverwrite);
		modes.add(modeAppend);
		modeSingle.setSelected(impl.isWritableMode(WritableDataSourceImpl.MODE_SINGLE_ROW));
		modeOverwrite.setSelected(impl.isWritableMode(WritableDataSourceImpl.MODE_OVERWRITE));
		modeAppend.setSelected(impl.isWritableMode(WritableDataSourceImpl.MODE_APPEND));
		options.add(modeLabel);
		options.add(modeSingle);
		options.add(modeOverwrite);
		options.add(modeAppend);

		resetPerIteration = new JCheckBox(GuiConstants.get("writable.reset.per.iteration"), impl.getResetPerIteration()); //$NON-NLS-1$
		options.add(resetPerIteration);
		add(options, BorderLayout.SOUTH);
	}

	/**
	 * The data source as edited (after {@link #apply()}).
	 */
	public WritableDataSourceImpl getImpl()
	{
		return impl;
	}

	/**
	 * Stores the edits in the data source.
	 */
	public void apply()
	{
		spreadsheet.apply();
		// The edited model is copied again, so further edits in the still-open panel don't change
		// the data source until apply() is called once more.
		impl.setModel(((WritableSpreadsheet)spreadsheet.getModel()).copy());
		if (typeSetup.isSelected())
		{
			impl.setWritableType(WritableDataSourceImpl.TYPE_SETUP);
		}
		else if (typeSuite.isSelected())
		{
			impl.setWritableType(WritableDataSourceImpl.TYPE_SUITE);
		}
		else
		{
			// This branch also runs when no type button is selected, so an unknown stored type is
			// saved as TYPE_STANDARD.
			impl.setWritableType(WritableDataSourceImpl.TYPE_STANDARD);
		}
		if (modeSingle.isSelected())
		{
			impl.setWritableMode(WritableDataSourceImpl.MODE_SINGLE_ROW);
		}
		else if (modeAppend.isSelected())
		{
			impl.setWritableMode(WritableDataSourceImpl.MODE_APPEND);
		}
		else
		{
			// As with the type, when no mode button is selected the mode falls back to
			// MODE_OVERWRITE.
			impl.setWritableMode(WritableDataSourceImpl.MODE_OVERWRITE);
		}
		impl.setResetPerIteration(resetPerIteration.isSelected());
		try
		{
			// The reset loads the new default values and clears the row counters. In append mode,
			// the next writes then start after the default rows. If the reset fails, the error is
			// only logged, and the settings stored above stay in place.
			impl.resetData();
		}
		catch (DataSourceException e)
		{
			Logger.getLogger().warn(e);
		}
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		// JPanel.setEnabled does not pass the state on to its child components, so each widget is
		// enabled or disabled here by hand.
		super.setEnabled(enabled);
		spreadsheet.setEnabled(enabled);
		typeLabel.setEnabled(enabled);
		typeSetup.setEnabled(enabled);
		typeStandard.setEnabled(enabled);
		typeSuite.setEnabled(enabled);
		modeLabel.setEnabled(enabled);
		modeSingle.setEnabled(enabled);
		modeOverwrite.setEnabled(enabled);
		modeAppend.setEnabled(enabled);
		resetPerIteration.setEnabled(enabled);
	}
}
