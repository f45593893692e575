/*
 * Shows one word dictionary as an editable list. The constructor copies the provider's words into
 * a list model, and the buttons, the new-word field and the file import and export all work on
 * that model rather than on the provider. Every added word, whether typed or imported, goes
 * through addNewWord(String), which asks the owning DictionaryPanel for the allowable characters.
 * Button states follow the model and the selection: delete needs a selection, add needs text, and
 * export needs at least one word. Nothing reaches the provider until apply() writes the whole
 * model back, and it does so only while the list is enabled.
 */
package webtool.spelltool.gui;

import com.ellelia.app.App;
import com.ellelia.file.FileUtil;
import com.ellelia.gui.Applyable;
import com.ellelia.preferences.PreferencesDependentUtil;
import com.ellelia.preferences.WordDictionaryPreferenceProvider;
import com.ellelia.spellcheck.WordDictionary;
import com.ellelia.swing.ClipboardUtil;
import com.ellelia.util.AppLogger;
import com.ellelia.util.ExtensionFileFilter;
import com.ellelia.util.SortableDefaultListModel;
import com.ellelia.util.StringUtil;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.util.Enumeration;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileFilter;

import webtool.app.WebtoolConstants;

class SingleDictionaryPanel extends JPanel implements Applyable {

	private static final String STR_DELETE_WORDS = WebtoolConstants.get("delete.words"); //$NON-NLS-1$
	private static final String STR_ADD_WORD = WebtoolConstants.get("add.word"); //$NON-NLS-1$
	private static final String STR_IMPORT = WebtoolConstants.get("import"); //$NON-NLS-1$
	private static final String STR_EXPORT = WebtoolConstants.get("export"); //$NON-NLS-1$
	private static final String STR_NEW_WORD = WebtoolConstants.get("new.word"); //$NON-NLS-1$

	private static final String STR_IMPORT_WORDS = WebtoolConstants.get("import.words"); //$NON-NLS-1$
	private static final String STR_TEXT_FILES = WebtoolConstants.get("text.files"); //$NON-NLS-1$
	private static final String STR_EXPORT_WORDS = WebtoolConstants.get("export.words"); //$NON-NLS-1$

	private static final String NL_WEST = "West"; //$NON-NLS-1$
	private static final String NL_CENTER = "Center"; //$NON-NLS-1$
	private static final String NL_TXT = "txt"; //$NON-NLS-1$

	/**
	 * Source of the initial words and, in apply(), the target that the edited list is written to.
	 */
	WordDictionaryPreferenceProvider wd;
	/**
	 * Owning panel; it supplies the allowable characters when words are added and the preferences
	 * used in apply().
	 */
	DictionaryPanel dp;

	/**
	 * Working copy shown by wordList; every edit lands here first.
	 */
	SortableDefaultListModel words;
	JTextField field;

	JLabel addNewWord, title;
	JList wordList;
	JButton addWord, deleteWords, importButton, exportButton;

	/**
	 * When editable is false, the list, the new-word field and the import button are disabled, so
	 * the panel can only show and export the words.
	 */
	SingleDictionaryPanel(DictionaryPanel dp, WordDictionaryPreferenceProvider wd, String label, boolean editable) {
		this.dp = dp;
		this.wd = wd;
		words = new SortableDefaultListModel();

		// Copies the provider's words in enumeration order, with no filtering at this step.
		Enumeration enumr = wd.getWords();
		while (enumr.hasMoreElements()) {
			words.addElement(enumr.nextElement());
		}

		GridBagLayout bag;

		// title label on top, word list below it, then the button row and the new-word field
		bag = new GridBagLayout();
		setLayout(bag);
		GridBagConstraints c = new GridBagConstraints();
		c.insets.left = 2;
		c.insets.right = 2;
		c.insets.top = 2;
		c.insets.bottom = 2;

		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 2;
		c.anchor = GridBagConstraints.CENTER;
		title = new JLabel(label);
		// GridBagLayout.setConstraints stores a clone, so c can be changed for later components
		// without moving this one.
		bag.setConstraints(title, c);
		add(title);

		// The button row goes in grid row 2 even though it is added before the list, which takes
		// row 1; GridBagLayout places components by gridy, not by the order they are added.
		c.gridx = 0;
		c.gridy = 2;
		c.gridwidth = 2;
		c.weightx = 1.0;

		JPanel control = new JPanel();

		deleteWords = new JButton(STR_DELETE_WORDS);

		deleteWords.setMnemonic('d');
		deleteWords.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				removeWords();
				// Removing the words leaves nothing selected, so delete has nothing left to act
				// on.
				deleteWords.setEnabled(false);
			}
		});

		control.add(deleteWords);
		deleteWords.setEnabled(false);

		addWord = new JButton(STR_ADD_WORD);
		addWord.setMnemonic('a');
		ActionListener addListener = new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				addNewWord();
			}
		};
		// Starts disabled; in an editable panel the field's document listener enables it once the
		// trimmed text is non-empty.
		addWord.setEnabled(false);
		addWord.addActionListener(addListener);
		control.add(addWord);

		importButton = new JButton(STR_IMPORT);
		importButton.setMnemonic('I');
		importButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				importWords();
			}
		});
		if (!editable) {
			importButton.setEnabled(false);
		}
		control.add(importButton);

		exportButton = new JButton(STR_EXPORT);
		exportButton.setMnemonic('e');
		exportButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				exportWords();
			}
		});
		control.add(exportButton);

		// An empty dictionary has nothing to export; addNewWord(String) turns export back on after
		// the first accepted word.
		if (words.size() == 0) {
			exportButton.setEnabled(false);
		}

		bag.setConstraints(control, c);
		add(control);

		c.gridx = 0;
		c.gridy = 1;
		c.gridwidth = 2;
		c.weightx = 1.0;
		// Only the list row has vertical weight, so extra height goes to the list while the title,
		// buttons and field keep their preferred heights.
		c.weighty = 1.0;
		c.fill = GridBagConstraints.BOTH;
		wordList = new JList(words);
		if (editable) {
			wordList.addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent event) {
					// Ignores the intermediate events of a drag and updates the button once the
					// selection settles.
					if (!event.getValueIsAdjusting()) {
						if (wordList.isSelectionEmpty()) {
							deleteWords.setEnabled(false);
						} else {
							deleteWords.setEnabled(true);
						}
					}
				}
			});
		} else {
			wordList.setEnabled(false);
		}
		JScrollPane scrollPane = new JScrollPane(wordList);
		bag.setConstraints(scrollPane, c);
		add(scrollPane);

		c.fill = GridBagConstraints.NONE;
		c.weightx = 0;
		c.weighty = 0;

		c.gridx = 0;
		c.gridy = 3;
		c.gridwidth = 2;
		c.fill = GridBagConstraints.HORIZONTAL;

		JPanel mini = new JPanel(new BorderLayout());
		addNewWord = new JLabel(STR_NEW_WORD + " "); //$NON-NLS-1$
		addNewWord.setDisplayedMnemonic('n');
		mini.add(NL_WEST, addNewWord);

		field = new JTextField(30);
		if (editable) {
			field.getDocument().addDocumentListener(new DocumentListener() {
				public void changedUpdate(DocumentEvent e) {
					addWord.setEnabled(field.getText().trim().length() > 0);
				}

				public void insertUpdate(DocumentEvent e) {
					addWord.setEnabled(field.getText().trim().length() > 0);
				}

				public void removeUpdate(DocumentEvent e) {
					addWord.setEnabled(field.getText().trim().length() > 0);
				}
			});
			ClipboardUtil.addMenu(field);
		} else {
			addNewWord.setEnabled(false);
			field.setEnabled(false);
		}
		addNewWord.setLabelFor(field);
		// Enter in the field runs the same action as the add button; in read-only mode the field
		// is disabled, so Enter cannot reach it.
		field.addActionListener(addListener);
		mini.add(NL_CENTER, field);
		bag.setConstraints(mini, c);
		add(mini);
	}

	protected void removeWords() {
		int[] sel = wordList.getSelectedIndices();
		// Removes from the highest index down because getSelectedIndices is ascending; with rows 1
		// and 3 selected, deleting row 1 first would shift the old row 3 to row 2, and the wrong
		// word would be removed.
		for (int i = sel.length - 1; i >= 0; i--) {
			words.removeElementAt(sel[i]);
		}

		wordList.clearSelection();

		if (words.size() == 0) {
			exportButton.setEnabled(false);
		}
	}

	/**
	 * Returns whatever WordDictionary.add reports for the model, the dictionary sorter and dp's
	 * allowable characters; only a true result turns export on, so a rejected word leaves the
	 * button states unchanged.
	 */
	protected boolean addNewWord(String word) {
		wordList.clearSelection();
		String allowableChars = dp.getAllowableChars();
		boolean added = WordDictionary.add(word, words, WordDictionary.DICTIONARY_SORTER, allowableChars);
		if (added) {
			exportButton.setEnabled(true);
		}
		return added;
	}

	/**
	 * The field is emptied whether or not the word was accepted.
	 */
	protected void addNewWord() {
		addNewWord(field.getText());
		field.setText(""); //$NON-NLS-1$
	}

	/**
	 * Reads the file in the preferences encoding, splits each line with StringUtil.strtok and
	 * passes every non-empty token to addNewWord(String), counting the tokens it accepts. A count
	 * of exactly 1 selects the singular message; any other count, including 0, selects the
	 * compound message with the number. An IOException skips the message and reaches the caller
	 * after the reader is closed.
	 */
	protected void importWords(File f) throws IOException {

		String encoding = PreferencesDependentUtil.getPreferencesEncoding();
		BufferedReader in = null;
		int ct = 0;
		try {
			Reader reader = FileUtil.createReader(new FileInputStream(f), encoding);
			in = new BufferedReader(reader);
			String s;
			while ((s = in.readLine()) != null) {
				String[] w = StringUtil.strtok(s);
				for (int i = 0; i < w.length; i++) {
					if (w[i].length() > 0) {
						if (addNewWord(w[i])) {
							ct++;
						}
					}
				}
			}
		} finally {
			if (in != null) {
				in.close();
			}
		}
		AppLogger.showMessage(ct == 1 ? WebtoolConstants.get("new.word.added.to") //$NON-NLS-1$
				: WebtoolConstants.get("new.words.added.compound", Integer.toString(ct))); //$NON-NLS-1$
	}

	/**
	 * A cancelled dialog does nothing; a read failure is shown through AppLogger instead of being
	 * thrown.
	 */
	protected void importWords() {
		JFileChooser filechooser = new JFileChooser();
		filechooser.setDialogTitle(STR_IMPORT_WORDS);
		FileFilter foo = new ExtensionFileFilter(NL_TXT, STR_TEXT_FILES);
		filechooser.addChoosableFileFilter(foo);
		filechooser.setFileFilter(foo);

		if (filechooser.showOpenDialog(App.getApp().getConsole()) == JFileChooser.APPROVE_OPTION) {
			try {
				importWords(filechooser.getSelectedFile());
			} catch (IOException e) {
				AppLogger.showMessage(WebtoolConstants.get("error.importing.file.compound", e), 0); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Writes one word per line, in the list's current order, using the preferences encoding.
	 * PrintWriter records write errors through checkError instead of throwing, so an IOException
	 * reaching the caller comes from opening the writer.
	 */
	protected void exportWords(File f) throws IOException {

		String encoding = PreferencesDependentUtil.getPreferencesEncoding();
		PrintWriter out = null;
		try {
			out = new PrintWriter(FileUtil.createEncodedWriter(f, encoding));
			Enumeration enumr = words.elements();
			while (enumr.hasMoreElements()) {
				out.println(enumr.nextElement());
			}
		} finally {
			if (out != null) {
				out.close();
			}
		}

	}

	/**
	 * Same pattern as importWords(): a cancelled dialog does nothing, and a failure is shown
	 * through AppLogger.
	 */
	protected void exportWords() {
		JFileChooser filechooser = new JFileChooser();
		filechooser.setDialogTitle(STR_EXPORT_WORDS);
		FileFilter foo = new ExtensionFileFilter(NL_TXT, STR_TEXT_FILES);
		filechooser.addChoosableFileFilter(foo);
		filechooser.setFileFilter(foo);

		if (filechooser.showSaveDialog(App.getApp().getConsole()) == JFileChooser.APPROVE_OPTION) {
			try {
				exportWords(filechooser.getSelectedFile());
			} catch (IOException e) {
				AppLogger.showMessage(WebtoolConstants.get("error.exporting.words.compound", e), 0); //$NON-NLS-1$
			}
		}
	}

	@Override
	public void setEnabled(boolean b) {
		super.setEnabled(b);
		title.setEnabled(b);
		addNewWord.setEnabled(b);
		wordList.setEnabled(b);
		field.setEnabled(b);
		// When enabling, add is turned on only if the field holds text; when disabling, it is
		// always turned off.
		if (!b || !field.getText().equals("")) { //$NON-NLS-1$
			addWord.setEnabled(b);
		}
		importButton.setEnabled(b);
		if (b) {
			// Delete and export are recalculated from the selection and the word count. The
			// constructor's editable flag is not stored, so enabling here also enables the
			// controls of a read-only panel.
			deleteWords.setEnabled(!wordList.isSelectionEmpty());
			exportButton.setEnabled(words.size() > 0);
		} else {
			deleteWords.setEnabled(false);
			exportButton.setEnabled(false);
		}
	}

	@Override
	public void apply() {
		// A read-only panel's list is disabled in the constructor, so this check leaves its
		// provider unchanged; a panel switched off through setEnabled(false) is skipped as well.
		// The allowable characters passed on come from the dictionary preference provider in dp's
		// preferences.
		if (wordList.isEnabled()) {
			wd.setWords(words.elements(), dp.prefs.getDictionaryPreferenceProvider().getAllowableChars());
		}
	}
}
