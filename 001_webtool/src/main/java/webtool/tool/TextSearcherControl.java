/*
 * Builds a Swing panel that edits a text searcher's settings: a list of search terms with attached
 * messages, option check boxes, a succeed/fail choice and, when a data source exists, a control
 * that picks where the terms come from. Check box clicks write straight to the searcher, while the
 * term list, the succeed/fail choice and the term source reach it only when apply() runs. Terms
 * and messages can be imported from and exported to a CSV file with one term and message per line.
 * The constructor must create all components before laying them out. Whether the term list is
 * editable follows the search control's isFixed() state.
 */
package webtool.tool;

import com.ellelia.data.ToolControlDataSourceUser;
import com.ellelia.swing.ClipboardUtil;
import com.ellelia.swing.DisableableTitledBorder;
import com.ellelia.util.AppLogger;
import com.ellelia.util.ExceptionUtil;
import com.ellelia.util.ExtensionFileFilter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import webtool.app.WebtoolConstants;
import webtool.data.DualControl;
import webtool.data.StringCollectionValue;
import webtool.data.TestValue;
import webtool.data.TestValueProvider;
import webtool.tool.gui.SearchTermControl;

/***
 * Gets and sets search data for a text searcher.
 */
public class TextSearcherControl extends JPanel {
	/**
	 * Labels are looked up once, when the class loads. NL_CSV is the chooser's file extension.
	 * NL_COMMA is the token written in place of a literal comma inside a term, because a raw comma
	 * separates the term from its message in the CSV format.
	 */
	private final static String STR_SEARCH_OPTIONS = WebtoolConstants
			.get("search.options"),
			STR_SEARCH_TERMS = WebtoolConstants.get("search.terms"),
			STR_NEW_SEARCH_TERM = WebtoolConstants.get("new.search.term"),
			STR_ADD = WebtoolConstants.get("add4"),
			STR_REMOVE = WebtoolConstants.get("remove3"),
			STR_CLEAR = WebtoolConstants.get("clear"),
			STR_IGNORE_CASE = WebtoolConstants.get("ignore.case"),
			STR_USE_REGULAR_EXPRESSIONS = WebtoolConstants
					.get("use.regular.expressions"),
			STR_SUCCEED = WebtoolConstants.get("found2"),
			STR_FAIL = WebtoolConstants.get("fail"),
			STR_IF_FOUND = WebtoolConstants.get("if.search.term.found"),
			STR_SEARCH_SELECTION_LABEL = WebtoolConstants.get("search.selection.label"),
			STR_ONLY_REPORT_FIRST_OCCURANCE_OF_EACH_TERM = 
					WebtoolConstants.get("only.report.first.occurance.of.each.term"),
			STR_IMPORT = WebtoolConstants.get("import"), 
			STR_EXPORT = WebtoolConstants.get("export"),
			STR_CSVFILE = WebtoolConstants.get("csv.files"), 
			NL_CSV = "csv", NL_COMMA = "COMMA";

	/** The searcher to get or set search data for. */
	private TextSearcher searcher;
	private JPanel optionsPanel;
	private JButton addButton, removeButton, clearButton, importButton,
			exportButton;
	private JTextField searchTermText;
	private JLabel enterSearchTermLabel;
	private JCheckBox ignoreCaseBox, regexBox, firstOccuranceBox;
	private DisableableTitledBorder searchTermsBorder, optionsBorder;
	private JRadioButton succeedButton, failButton;
	private ButtonGroup succeedGroup;
	private JLabel succeedLabel;
	private DualControl searchControl;
	private JLabel searchInputLabel;
	private SearchTermControl searchTermsList;
	/**
	 * bag and c are shared layout state: layoutComponents changes c step by step and
	 * add(Component, boolean) applies its current values, so the gridy increments before each add
	 * set the row order.
	 */
	private GridBagLayout bag;
	private GridBagConstraints c;

	/***
	 * Constructs a TextSearcherControl whose data is set or retrieved on demand
	 * from the given searcher and data source.
	 * 
	 * @param searcher
	 *            The searcher to set or retrieve data from.
	 * @param ds
	 *            The data source to use.
	 */
	public TextSearcherControl(TextSearcher searcher,
			ToolControlDataSourceUser ds) {
		// The panel is built with a GridBagLayout so the cast of getLayout() to GridBagLayout
		// below succeeds.
		super(new GridBagLayout());

		this.searcher = searcher;
		bag = (GridBagLayout) getLayout();
		c = new GridBagConstraints();

		// createComponents must run first, because layoutComponents adds the fields it creates;
		// layout also uses ds to decide whether the input selection row is shown.
		createComponents(ds);
		layoutComponents(ds);
	}

	protected void createComponents(ToolControlDataSourceUser ds) {
		searchInputLabel = new JLabel(STR_SEARCH_SELECTION_LABEL);

		searchTermsList = new SearchTermControl(searcher);
		searchTermsList.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent lse) {
				// Events fired while the selection is still adjusting are skipped, so the remove
				// button is updated once per final selection.
				if (lse.getValueIsAdjusting())
					return;

				// The cast assumes the event source is the list's selection model. Remove is
				// enabled only when a row is selected and the term list is editable.
				final ListSelectionModel rowModel = (ListSelectionModel) lse
						.getSource();
				removeButton.setEnabled(!rowModel.isSelectionEmpty()
						&& searchTermsList.isEnabled());
			}
		});

		// set up search input control
		TestValueProvider pro = new TestValueProvider() {
			// The value is built from the terms now shown in the list rather than from the
			// searcher, so the search control sees edits that apply() has not yet saved.
			public TestValue createTestValue() {
				return new StringCollectionValue(getSearchTerms());
			}
		};

		searchControl = new SearchTableControl(pro, searcher
				.getSearchTerms(), ds, searcher.getSearchTerms()
				.getSelectedIndex());

		// Each time the user changes the selection in the search control, term editing is turned
		// on or off to match its isFixed() state.
		searchControl.addActionListenerForSelection(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				enableSearchTermsTable(searchControl.isFixed());
			}
		});

		searchTermsBorder = new DisableableTitledBorder(STR_SEARCH_TERMS);

		enterSearchTermLabel = new JLabel(STR_NEW_SEARCH_TERM);

		searchTermText = new JTextField();
		// Pressing Enter reuses the add button's handler, so both paths trim and check the text
		// the same way.
		searchTermText.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addButton.doClick();
			}
		});
		// Every kind of document change rechecks the text, so add stays enabled only while the
		// field holds non-blank text.
		searchTermText.getDocument().addDocumentListener(
				new DocumentListener() {
					public void changedUpdate(DocumentEvent e) {
						addButton.setEnabled(hasNewSearchTerm());
					}

					public void insertUpdate(DocumentEvent e) {
						addButton.setEnabled(hasNewSearchTerm());
					}

					public void removeUpdate(DocumentEvent e) {
						addButton.setEnabled(hasNewSearchTerm());
					}
				});
		ClipboardUtil.addMenu(searchTermText);

		addButton = new JButton(STR_ADD);
		addButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Blank input is ignored. Clearing the field afterwards fires a document event
				// that disables add again; the clear and export helpers still check the list size.
				String s = searchTermText.getText().trim();
				if (s.length() > 0) {
					searchTermsList.addTerm(s);
					searchTermText.setText("");
					enableClearButton(true);
					enableExportButton(true);
				}
			}
		});
		addButton.setEnabled(false);

		removeButton = new JButton(STR_REMOVE);
		removeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				searchTermsList.remove();

				// Clear and export are turned off only once the last term is gone.
				if (searchTermsList.getListSize() == 0) {
					enableClearButton(false);
					enableExportButton(false);
				}
			}
		});
		removeButton.setEnabled(false);

		clearButton = new JButton(STR_CLEAR);
		clearButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				searchTermsList.clear();
				enableClearButton(false);
				enableExportButton(false);
			}
		});
		// The helper enables clear only if the list already holds at least one term.
		enableClearButton(true);

		importButton = new JButton(STR_IMPORT);
		importButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// This local chooser named c hides the layout constraints field c inside this
				// handler.
				JFileChooser c = new JFileChooser();
				c.setFileFilter(new ExtensionFileFilter(NL_CSV, STR_CSVFILE));
				c.setFileSelectionMode(JFileChooser.FILES_ONLY);

				int rv = c.showOpenDialog(TextSearcherControl.this);
				if (rv == JFileChooser.APPROVE_OPTION) {
					File terms = c.getSelectedFile();
					try {
						// Imported terms and messages are appended to the current list. If reading
						// fails, an error dialog shows the root cause, and lines read before the
						// failure stay in the list.
						importTermsAndMessages(terms);
						enableClearButton(true);
						enableExportButton(true);
					} catch (IOException ioe) {
						AppLogger
								.showMessage(WebtoolConstants.get(
										"error.reading.compound1",
										ExceptionUtil.getRootMessage(ioe)),
										JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		});

		exportButton = new JButton(STR_EXPORT);
		exportButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JFileChooser c = new JFileChooser();
				c.setFileFilter(new ExtensionFileFilter(NL_CSV, "CSV Files"));

				int rv = c.showSaveDialog(TextSearcherControl.this);
				if (rv == JFileChooser.APPROVE_OPTION) {
					File terms = c.getSelectedFile();
					try {
						// A write failure is reported in an error dialog; the list itself is not
						// changed by exporting.
						exportTerms(terms);
					} catch (IOException ioe) {
						AppLogger.showMessage(WebtoolConstants.get(
								"error.writing.compound", ExceptionUtil
										.getRootMessage(ioe)),
								JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		});
		// As with clear, export starts enabled only if the list is not empty.
		enableExportButton(true);

		optionsPanel = new JPanel(new GridBagLayout());
		optionsBorder = new DisableableTitledBorder(STR_SEARCH_OPTIONS);
		optionsPanel.setBorder(optionsBorder);

		ignoreCaseBox = new JCheckBox(STR_IGNORE_CASE);
		ignoreCaseBox.setSelected(searcher.isIgnoreCase());
		ignoreCaseBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Each click flips the searcher's current flag instead of reading the box, and
				// takes effect at once rather than at apply(); box and flag stay equal because the
				// box is first set from the flag.
				searcher.setIgnoreCase(!searcher.isIgnoreCase());
			}
		});

		regexBox = new JCheckBox(STR_USE_REGULAR_EXPRESSIONS);
		regexBox.setSelected(searcher.isRegex());
		regexBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				searcher.setRegex(!searcher.isRegex());
			}
		});

		firstOccuranceBox = new JCheckBox(STR_ONLY_REPORT_FIRST_OCCURANCE_OF_EACH_TERM);
		firstOccuranceBox.setSelected(searcher.onlyReportFirstOccurrance());
		firstOccuranceBox.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				searcher.setOnlyReportFirstOccurrance(!searcher.onlyReportFirstOccurrance());
			}
		});
		
		succeedButton = new JRadioButton(STR_SUCCEED);
		failButton = new JRadioButton(STR_FAIL);
		succeedLabel = new JLabel(STR_IF_FOUND);

		// The group keeps at most one of succeed and fail selected; the two setSelected calls
		// below select exactly one, from getDisplayWhenFound().
		succeedGroup = new ButtonGroup();
		succeedGroup.add(succeedButton);
		succeedGroup.add(failButton);

		succeedButton.setSelected(searcher.getDisplayWhenFound());
		succeedButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Choosing succeed replaces the default failure message with the default output
				// message, both in the message list and for every term bound to it.
				switchMessageFromTo(TextSearcher.STR_DEFAULT_FAILURE_MESSAGE,
						TextSearcher.STR_DEFAULT_OUTPUT_MESSAGE);
			}
		});

		failButton.setSelected(!searcher.getDisplayWhenFound());
		failButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				switchMessageFromTo(TextSearcher.STR_DEFAULT_OUTPUT_MESSAGE,
						TextSearcher.STR_DEFAULT_FAILURE_MESSAGE);
			}
		});

		// The initial editability comes from the searcher's own term value, before the user
		// touches the search control.
		enableSearchTermsTable(searcher.getSearchTerms().isFixed());
	}

	protected void layoutComponents(ToolControlDataSourceUser ds) {
		// The shared constraints give every top-level row 2-pixel insets, full horizontal weight
		// and fill, and left alignment.
		c.insets.left = 2;
		c.insets.right = 2;
		c.insets.top = 2;
		c.insets.bottom = 2;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridy = GridBagConstraints.RELATIVE;
		c.anchor = GridBagConstraints.WEST;

		// The input selection row is added only when a data source is available; otherwise
		// searchControl is still built but never shown.
		if (ds.isDataSourceAvailable()) {
			c.gridy++;
			JPanel p = new JPanel(new FlowLayout(FlowLayout.LEFT));
			p.add(searchInputLabel);
			p.add(searchControl);
			add(p, true);
		}

		// layout search terms panel
		JPanel searchTermsPanel = new JPanel(new GridBagLayout());
		searchTermsPanel.setBorder(searchTermsBorder);

		GridBagConstraints c1 = new GridBagConstraints();
		c1.weightx = 1;
		c1.weighty = 0;

		// table
		c1.gridx = 0;
		c1.gridy = 0;
		c1.anchor = GridBagConstraints.WEST;
		c1.fill = GridBagConstraints.HORIZONTAL;
		// Row 0 holds the term list across both columns; row 1 holds the new-term field and the
		// buttons.
		c1.gridwidth = 2;
		searchTermsPanel.add(searchTermsList, c1);

		// panel with "New Search Term: textbox"
		JPanel addTermPanel = new JPanel(new BorderLayout(4, 0));
		addTermPanel.add("West", enterSearchTermLabel);
		addTermPanel.add("Center", searchTermText);
		c1.fill = GridBagConstraints.HORIZONTAL;
		// RELATIVE lets the text field panel take every column but the last, and the button panel
		// then takes the rest with no extra weight, so spare width goes to the text field.
		c1.gridwidth = GridBagConstraints.RELATIVE;
		c1.gridy++;
		searchTermsPanel.add(addTermPanel, c1);

		// button panel
		JPanel buttonPanel = new JPanel();
		buttonPanel.add(addButton);
		buttonPanel.add(removeButton);
		buttonPanel.add(clearButton);
		buttonPanel.add(importButton);
		buttonPanel.add(exportButton);
		c1.gridx++;
		c1.fill = GridBagConstraints.NONE;
		c1.gridwidth = GridBagConstraints.REMAINDER;
		c1.weightx = 0;
		searchTermsPanel.add(buttonPanel, c1);

		// options panel
		GridBagConstraints c2 = new GridBagConstraints();
		c2.gridy = 0;
		c2.gridx = 0;
		c2.fill = GridBagConstraints.NONE;
		c2.gridwidth = GridBagConstraints.REMAINDER;
		c2.anchor = GridBagConstraints.WEST;

		c2.weightx = 1;
		c2.fill = GridBagConstraints.HORIZONTAL;
		c2.gridwidth = GridBagConstraints.REMAINDER;

		JPanel boxPanel = new JPanel();
		boxPanel.add(regexBox);
		boxPanel.add(ignoreCaseBox);
		boxPanel.add(firstOccuranceBox);
		
		// The check box row goes into row 1 and the radio row into row 2 of the options panel.
		c2.gridy++;
		c2.gridwidth = GridBagConstraints.REMAINDER;
		c2.fill = GridBagConstraints.NONE;
		optionsPanel.add(boxPanel, c2);

		c2.gridy++;
		c2.gridx = 0;

		JPanel radioPanel = new JPanel();
		radioPanel.add(succeedLabel);
		radioPanel.add(succeedButton);
		radioPanel.add(failButton);

		c2.anchor = GridBagConstraints.WEST;
		c2.gridwidth = GridBagConstraints.REMAINDER;
		c2.gridx++;

		optionsPanel.add(radioPanel, c2);

		// combine subpanels
		c.gridy++;
		add(searchTermsPanel, true);

		c.gridy++;
		add(optionsPanel, true);
	}

	/**
	 * Applies the shared constraints to comp; last ends the row with REMAINDER, otherwise comp
	 * takes one column. The gridwidth change stays in c for later calls.
	 */
	protected final void add(Component comp, boolean last) {
		c.gridwidth = last ? GridBagConstraints.REMAINDER : 1;
		bag.setConstraints(comp, c);
		add(comp);
	}

	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);

		optionsPanel.setEnabled(enabled);
		ignoreCaseBox.setEnabled(enabled);
		firstOccuranceBox.setEnabled(enabled);
		regexBox.setEnabled(enabled);

		searchTermsBorder.setEnabled(this, enabled);
		optionsBorder.setEnabled(this, enabled);

		succeedButton.setEnabled(enabled);
		failButton.setEnabled(enabled);
		succeedLabel.setEnabled(enabled);

		
		searchControl.setEnabled(enabled);
		// The term list stays disabled while the search control is not fixed, even when the whole
		// panel is enabled.
		enableSearchTermsTable(enabled && searchControl.isFixed());
		searchInputLabel.setEnabled(enabled);
	}

	private void enableClearButton(boolean enabled) {
		// The request alone is not enough: for example, enableClearButton(true) on an empty list
		// leaves clear disabled.
		clearButton.setEnabled(enabled && searchTermsList.getListSize() > 0);
	}

	private void enableExportButton(boolean enabled) {
		exportButton.setEnabled(enabled && searchTermsList.getListSize() > 0);
	}

	private void enableSearchTermsTable(boolean enable) {
		searchTermsList.setEnabled(enable);
		// Add also needs non-blank text and remove needs a selected row, so enabling the table
		// does not enable every button.
		addButton.setEnabled(enable && hasNewSearchTerm());
		removeButton.setEnabled(enable
				&& searchTermsList.getSelectedIndex() != -1);
		enableClearButton(enable);
		importButton.setEnabled(enable);
		enableExportButton(enable);

		enterSearchTermLabel.setEnabled(enable);
		searchTermText.setEnabled(enable);

		// The list's text is grayed when editing is off, in addition to disabling it.
		if (enable)
			searchTermsList.setForeground(Color.black);
		else
			searchTermsList.setForeground(Color.gray);
	}

	/***
	 * Applies the values in this text searcher's controls to the tool.
	 */
	public void apply() {
		// The list applies its own edits first; the searcher then gets the found/not found choice
		// and a new term value built by the search control.
		searchTermsList.apply();
		searcher.setDisplayWhenFound(succeedButton.isSelected());
		searcher.setSearchTerms(searchControl.createValue());
	}

	/**
	 * Copies the list's terms in order into a new Vector; an empty list gives an empty Vector.
	 */
	private Collection getSearchTerms() {
		int size = searchTermsList.getListSize();
		Vector ret = new Vector();

		for (int i = 0; i < size; i++)
			ret.add(searchTermsList.getTermAt(i));

		return ret;
	}

	private boolean hasNewSearchTerm() {
		if (searchTermText.getText().trim().length() > 0)
			return true;
		else
			return false;
	}

	public void dataSourceChanged(ToolControlDataSourceUser ds) {
		searchControl.updateColumnNames(ds.getDataSource());
	}

	private void importTermsAndMessages(File termsFile) throws IOException {
		BufferedReader br = null;

		try {
			br = new BufferedReader(new FileReader(termsFile));
			String line;
			// Each trimmed line is read this way: no comma means a term alone, a leading comma
			// means a message not tied to any term, and otherwise the text before the first comma
			// is a term with NL_COMMA decoded and the rest is its message. For example
			// "aCOMMAb,Hit" adds term "a,b", adds message "Hit" and links them; commas after the
			// first stay in the message.
			while ((line = br.readLine()) != null) {
				line = line.trim();
				int index = line.indexOf(',');
				if (index == -1)
					searchTermsList.addTerm(line.replaceAll(NL_COMMA, ","));
				else if (index == 0)
					searchTermsList.addMessage(line.substring(1));
				else {
					String term = line.substring(0, index).replaceAll(
							NL_COMMA, ",");
					searchTermsList.addTerm(term);

					String message = line.substring(index + 1);
					searchTermsList.addMessage(message);

					searchTermsList.associateTermWithMessage(term, message);
				}
			}
		} finally {
			// The reader is closed whether the loop ends normally or with an exception.
			if (br != null)
				br.close();
		}
	}

	/***
	 * Exports terms and messages to the CSV file <code>termsFile</code>.
	 * 
	 * @param termsFile
	 *            The file to write exported terms to.
	 * @throws IOException
	 */
	public void exportTerms(File termsFile) throws IOException {
		// get search terms and messages
		Vector searchTerms = (Vector) getSearchTerms();
		// The clone lets the loop below remove linked messages without touching the list's own
		// message Vector.
		Vector messages = (Vector) searchTermsList.getMessages().clone();
		String term, message;

		BufferedWriter bw = null;
		try {
			bw = new BufferedWriter(new FileWriter(termsFile));

			Iterator it = searchTerms.iterator();
			while (it.hasNext()) {
				term = (String) it.next();
				message = searchTermsList.getMessageAssociation(term);

				// Commas in the term are encoded so import can split on the first comma; for
				// example term "x,y" with message "Found" is written as "xCOMMAy,Found".
				bw.write(term.replaceAll(",", NL_COMMA) + "," + message);
				bw.newLine();

				// so messages will contain only free messages
				messages.remove(message);
			}

			// write out orphant messages
			it = messages.iterator();
			while (it.hasNext()) {
				// Messages left over are written with a leading comma, which import reads back as
				// messages with no term.
				bw.write("," + (String) it.next());
				bw.newLine();
			}
		} catch (IOException e) {
			// Didn't write to file. Let the caller report it
			throw e;
		} finally {
			if (bw != null)
				bw.close();
		}

	}

	private void switchMessageFromTo(String from, String to) {
		Vector currMessages = searchTermsList.getMessages();
		// Nothing changes when the from message is not in the current message list.
		if (!currMessages.contains(from))
			return;

		String term, assocMessage;
		Iterator it = getSearchTerms().iterator();

		while (it.hasNext()) {
			term = (String) it.next();
			assocMessage = searchTermsList.getMessageAssociation(term);
			// Every term bound to the from message is moved to the to message.
			if (from.equals(assocMessage))
				searchTermsList.associateTermWithMessage(term, to);
		}

		// add new if not found
		if (!searchTermsList.updateSelectedMessageIfShowing(from, to))
			currMessages.add(to);

		currMessages.remove(from);
	}

}
