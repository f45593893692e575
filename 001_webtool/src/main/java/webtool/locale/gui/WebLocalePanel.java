/*
 * Builds the editing form for one WebLocale: a name field, a font-name field and an ordered list
 * of dictionary file names with add, remove, up and down buttons. The constructor copies the
 * locale's values into these Swing components, and list selection changes call setButtonState to
 * enable or disable the buttons. Edits stay in the components until apply runs. apply checks that
 * the name is non-empty and not used by another row of the enclosing manager panel's table,
 * ignoring case, and then writes the name, font and dictionary list back to the locale.
 */
package webtool.locale.gui;

import com.ellelia.app.App;
import com.ellelia.gui.TextFieldPanel;
import com.ellelia.ispell.ISpell;
import com.ellelia.util.AppLogger;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.BevelBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import webtool.app.WebtoolConstants;
import webtool.locale.WebLocale;

public class WebLocalePanel extends JPanel {
private final static String STR_NAME                  = WebtoolConstants.get("name2");
private final static String STR_FONT                  = WebtoolConstants.get("font");
private final static String STR_ADD_DICTIONARY        = WebtoolConstants.get("add.dictionary");
private final static String STR_CHOOSE_DICTIONARY     = WebtoolConstants.get("choose.dictionary");
private final static String STR_REMOVE_DICTIONARY     = WebtoolConstants.get("remove.dictionary");
private final static String STR_UP                    = WebtoolConstants.get("up2");
private final static String STR_DOWN                  = WebtoolConstants.get("down2");
private final static String STR_NO_NAME_LOCALE        = WebtoolConstants.get("no.name.for.locale");

	/**
	 * The locale being edited. Its font may be set in the constructor, and everything else is
	 * written only in apply.
	 */
	WebLocale             webLocale;
	TextFieldPanel        name;
	TextFieldPanel        fontPanel;
	/**
	 * Holds the dictionary file names in display order; apply passes the whole model to setNames.
	 */
	DefaultListModel      model;
	JList                 list;
	JButton               add;
	JButton               remove;
	JButton               up;
	JButton               down;
	/**
	 * direct link to WebLocaleManagerPanel enclosing this object.
	 */
	WebLocaleManagerPanel mp;

	/**
	 * @param mp	the WebLocaleManagerPanel that contains this WebLocalePanel
	 */
	public WebLocalePanel(WebLocaleManagerPanel mp,WebLocale aLocale) {
		super(new GridBagLayout());
		this.mp = mp;
		this.webLocale = aLocale;

		GridBagLayout bag = (GridBagLayout)getLayout();
		GridBagConstraints c = new GridBagConstraints();
		c.insets.left = 2;
		c.insets.right = 2;
		c.insets.top = 2;
		c.insets.bottom = 2;
		c.gridx = 0;
		c.gridy = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		// A width of two lets the name and font rows span both the list column and the button
		// column below them.
		c.gridwidth = 2;

		name = new TextFieldPanel(STR_NAME,webLocale.getName());
		name.setMnemonic('N');
		bag.setConstraints(name,c);
		add(name);

		//If the font of this web locale is null, set it to the default font
		if(webLocale.getFont() == null) {webLocale.setFont(this.getFont());}

		// f is non-null here because a null font was just replaced with this panel's own font.
		Font f = webLocale.getFont();
		c.gridy++;
		fontPanel = new TextFieldPanel(STR_FONT,f.getName());
		fontPanel.setMnemonic('F');
		bag.setConstraints(fontPanel,c);
		add(fontPanel);

		model = new DefaultListModel();
		Iterator it = aLocale.getNames();
		while(it.hasNext()) model.addElement(it.next());
		list = new JList(model);
		list.addListSelectionListener(new ListSelectionListener() {
											 public void valueChanged(ListSelectionEvent event) {
												// Skips intermediate events while a selection drag
												// is still adjusting.
												if (event.getValueIsAdjusting()) return;
												setButtonState();
											}
										  });

		JScrollPane scroll = new JScrollPane(list);
		scroll.setBorder(new BevelBorder(BevelBorder.LOWERED));
		// The scroll pane sits alone in column 0 of the third row, and its weights of 1 let it
		// take all extra space.
		c.gridwidth = 1;
		c.gridy++;
		c.weightx = 1;
		c.weighty = 1;
		c.fill = GridBagConstraints.BOTH;
		bag.setConstraints(scroll,c);
		add(scroll);

		// The weights are reset because c is reused at the end for the button panel in column 1,
		// which should not grow.
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.HORIZONTAL;

		JPanel panel = new JPanel(bag);
		GridBagConstraints c2 = new GridBagConstraints();
		c2.gridx = 0;
		c2.gridy = 0;
		c2.fill = GridBagConstraints.HORIZONTAL;
		c2.weightx = 1;

		add = new JButton(STR_ADD_DICTIONARY);
		add.setMnemonic('A');
		add.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					JFileChooser filechooser = new JFileChooser();
					filechooser.setDialogTitle(STR_CHOOSE_DICTIONARY);
					File root = new File(App.getInstallRoot());
					filechooser.setCurrentDirectory(root);
					int returnVal = filechooser.showOpenDialog(App.getApp().getConsole());
					if(returnVal == JFileChooser.APPROVE_OPTION) {
						File file = filechooser.getSelectedFile();
						// The file must be an ispell dictionary and sit directly in the install
						// root. Canonical paths are compared so that links or ".." segments
						// resolve. If getCanonicalPath throws, match stays false and the error
						// message is shown.
						if(ISpell.isISpellDictionary(file)) {
							boolean match = false;
							try {
								match = file.getParentFile().getCanonicalPath().equals(root.getCanonicalPath());
							} catch(IOException ioe) { AppLogger.logException(ioe); }
							if(match) {
								// Only the bare file name is stored because the directory is fixed
								// to the install root. No duplicate check is made, so choosing the
								// same file twice adds two entries.
								String newDictionary = file.getName();
								model.addElement(newDictionary);
								setButtonState();
							} else {
								AppLogger.showMessage(WebtoolConstants.get("dictionaries.must.be.compound",root.getAbsolutePath()),0);
							}
						} else {
							AppLogger.showMessage(WebtoolConstants.get("is.not.an.ispell.compound",file.getName()),0);
						}
					}

				}
			});
		bag.setConstraints(add,c2);
		panel.add(add);

		remove = new JButton(STR_REMOVE_DICTIONARY);
		remove.setMnemonic('R');
		remove.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// getSelectedIndex gives the lowest selected index. The loop runs backwards so
					// that each removal does not shift entries still to be checked.
					int first = list.getSelectedIndex();
					if(first >= 0) {
						for(int i=model.size()-1; i >= 0; i--) if(list.isSelectedIndex(i)) model.removeElementAt(i);

						// update list and disable remove button if list is empty
						if(model.size() == 0) remove.setEnabled(false);
						else if (first >= model.size()) list.setSelectedIndex(first-1);
						else	list.setSelectedIndex(first);

					}
				}
			});
		remove.setEnabled(false);
		c2.gridy ++;
		bag.setConstraints(remove,c2);
		panel.add(remove);

		up = new JButton(STR_UP);
		up.setMnemonic('U');
		up.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// This acts only on the lowest selected index. setButtonState keeps up
					// disabled unless exactly one row is selected. For example, i=2 moves that
					// entry to index 1 and keeps it selected.
					int i = list.getSelectedIndex();
					if(i > 0) {
						Object o = model.elementAt(i);
						model.removeElementAt(i);
						model.insertElementAt(o,i-1);
						list.setSelectedIndex(i-1);
					}
				}
			});
		up.setEnabled(false);
		c2.gridy ++;
		bag.setConstraints(up,c2);
		panel.add(up);

		down = new JButton(STR_DOWN);
		down.setMnemonic('D');
		down.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					int i = list.getSelectedIndex();
					// The upper bound stops the last entry from moving past the end.
					if(i >= 0 && i<model.size()-1) {
						Object o = model.elementAt(i);
						model.removeElementAt(i);
						model.insertElementAt(o,i+1);
						list.setSelectedIndex(i+1);
					}
				}
			});
		down.setEnabled(false);
		c2.gridy ++;
		bag.setConstraints(down,c2);
		panel.add(down);

		c.gridx = 1;
		bag.setConstraints(panel,c);
		add(panel);
	}

	/**
	 * remove is enabled for any selection. up and down are enabled only for exactly one selected
	 * row, and are disabled at the top and the bottom respectively.
	 */
	void setButtonState() {
		int[] items = list.getSelectedIndices();
		if(items.length > 0) {
			remove.setEnabled(true);
		}	else {
			remove.setEnabled(false);
		}

		if(items.length == 1) {
			if(items[0] == 0) up.setEnabled(false);
			else	up.setEnabled(true);

			if(items[0] == model.size() - 1) down.setEnabled(false);
			else		down.setEnabled(true);
		} else {
			up.setEnabled(false);
			down.setEnabled(false);
		}
	}

	/**
	 * Persist edits--if any.
	 * @return whether to allow the current parent dialog to exit
	 */
	boolean apply()	{
		if(name.getText().length() == 0)
		{
			AppLogger.showMessage(STR_NO_NAME_LOCALE,0);
			return false;
		}
		// Each table row holds a WebLocale in column mp.nameIndex. The edited locale itself is
		// skipped through equals, so "English" is rejected only if another locale is named, for
		// example, "english".
		for(int i=0; i<mp.model.getRowCount(); i++) {
			WebLocale loc = (WebLocale)mp.model.getValueAt(i,mp.nameIndex);
			if (!loc.equals(webLocale) && loc.getName().equalsIgnoreCase(name.getText())) {
				AppLogger.showMessage(WebtoolConstants.get("name.is.already.compound",loc.getName()),0);
				return false;
			}
		}
		webLocale.setName(name.getText());
		if(this.fontPanel != null) {
			// The font is rebuilt from the typed name with plain style and size 10, so the
			// previous font's style and size are not carried over.
			Font f = new Font(this.fontPanel.getText(), Font.PLAIN, 10);
			if(f != null) {
				webLocale.setFont(f);
			}
		}
		// The order shown in the list is the order handed to the locale.
		webLocale.setNames(model);
		return true;
	}

}
