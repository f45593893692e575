/*
 * Shows the table of a file data source in a scroll pane, with a bar above it for choosing a
 * directory and a file name filter. Browse and Import both end in importFiles, which refills the
 * model's rows from the directory, removes the rows whose file name does not match the filter, and
 * stores the directory and filter on the DataSource. apply ends the cell edit and keeps a
 * non-empty filter, and setEnabled passes the state on to every control of the panel.
 */
package com.ellelia.data;

import com.ellelia.gui.GuiConstants;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Edits a file data source: the table of files, the directory they are imported from and the
 * file name filter.
 */
public class FileSpreadsheetViewerPanel extends JPanel
{
	private static final long serialVersionUID = 1L;

	private final FileSpreadsheet spreadsheet;
	private final DataSource source;
	private final JTextField directory;
	private final JTextField filter;
	private final JButton browse;
	private final JButton importButton;
	private final JLabel directoryLabel;
	private final JLabel filterLabel;

	public FileSpreadsheetViewerPanel(SpreadsheetModel model, DataSource source)
	{
		super(new BorderLayout());
		this.source = source;
		spreadsheet = new FileSpreadsheet(model);
		add(spreadsheet.getScrollPane(), BorderLayout.CENTER);

		JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT));
		directoryLabel = new JLabel(GuiConstants.get("import.directory") + ":"); //$NON-NLS-1$ //$NON-NLS-2$
		// The directory and filter fields start from the values the data source kept from its last
		// import.
		directory = new JTextField(source.getLastImportDir(), 25);
		browse = new JButton(GuiConstants.get("browse")); //$NON-NLS-1$
		filterLabel = new JLabel(GuiConstants.get("file.filter") + ":"); //$NON-NLS-1$ //$NON-NLS-2$
		filter = new JTextField(source.getFileFilter(), 8);
		importButton = new JButton(GuiConstants.get("import.files")); //$NON-NLS-1$
		browse.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				JFileChooser chooser = new JFileChooser(directory.getText());
				chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
				if (chooser.showOpenDialog(FileSpreadsheetViewerPanel.this) == JFileChooser.APPROVE_OPTION)
				{
					File dir = chooser.getSelectedFile();
					directory.setText(dir.getPath());
					// Choosing a directory imports it at once; cancelling the chooser leaves the
					// field and the table as they were.
					importFiles();
				}
			}
		});
		importButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				importFiles();
			}
		});
		top.add(directoryLabel);
		top.add(directory);
		top.add(browse);
		top.add(filterLabel);
		top.add(filter);
		top.add(importButton);
		add(top, BorderLayout.NORTH);
	}

	/**
	 * Fills the table with the files of the directory that match the filter.
	 */
	private void importFiles()
	{
		String dir = directory.getText().trim();
		// A blank directory field does nothing, so the table and the data source keep their
		// previous values.
		if (dir.length() == 0)
		{
			return;
		}
		SpreadsheetModel model = getModel();
		// The data source is passed as the branch that a relative directory is resolved against.
		model.refresh(dir, source);
		// The filter runs after the refresh because it removes rows from the freshly filled table;
		// for example "*.txt" drops a row for "a.csv" but keeps "B.TXT", since matching ignores
		// case.
		model.applyFilter(filter.getText().trim());
		// The directory and filter are stored as typed, so they fill the fields the next time the
		// panel is made.
		source.setLastImportDir(dir);
		source.setFileFilter(filter.getText().trim());
	}

	public SpreadsheetModel getModel()
	{
		return spreadsheet.getSpreadsheetModel();
	}

	/**
	 * Stores the edits (ends the cell being edited, and keeps the directory and filter).
	 */
	public void apply()
	{
		spreadsheet.apply();
		String f = filter.getText().trim();
		// Unlike importFiles, an empty filter is not stored here, so clearing the field without
		// importing leaves the data source's filter unchanged.
		if (f.length() > 0)
		{
			source.setFileFilter(f);
		}
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		spreadsheet.setEnabled(enabled);
		directory.setEnabled(enabled);
		directoryLabel.setEnabled(enabled);
		filter.setEnabled(enabled);
		filterLabel.setEnabled(enabled);
		browse.setEnabled(enabled);
		importButton.setEnabled(enabled);
	}
}
