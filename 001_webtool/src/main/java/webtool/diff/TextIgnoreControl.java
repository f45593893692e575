/*
 * Panel listing a differ's ignored text differences by type, showing the details of the selected
 * one and letting the user remove entries. It edits a shallow clone of the vector, so removals
 * reach the differ only when apply passes the clone to the user.
 */
package webtool.diff;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import webtool.app.WebtoolConstants;

public class TextIgnoreControl extends AbstractIgnoreControl {
	private static final String STR_IGNORED_TEXT_DIFFERENCES = WebtoolConstants.get("ignored.text.differences");
	private static final String NL_CENTER = "Center";
	private static final String NL_WEST = "West";
	DefaultListModel diff;
	JList diffList;
	JTextArea diffText;
	Vector ignoredDiffs;
	IgnoredDiffUser user;

	public TextIgnoreControl(Vector ignores, IgnoredDiffUser diffUser) {
		super(STR_IGNORED_TEXT_DIFFERENCES);
		if (ignores != null) {
			// Vector.clone copies only the list; the entries are still shared with the differ.
			ignoredDiffs = (Vector) ignores.clone();
		} else {
			ignoredDiffs = new Vector();
		}
		user = diffUser;
		diff = new DefaultListModel();
		// The list model holds types at the same indexes as ignoredDiffs, which the remove action
		// relies on.
		for (Iterator it = ignoredDiffs.iterator(); it.hasNext(); ) {
			IgnoredTextDiff d = (IgnoredTextDiff) it.next();
			diff.addElement(d.getType());
		}
		diffText = new JTextArea();
		diffText.setEditable(false);
		diffList = new JList(diff) {
			public Dimension getPreferredScrollableViewportSize() {
				return new Dimension(150, 120);
			}
		};
		diffList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		diffList.addListSelectionListener(
				new ListSelectionListener() {
					public void valueChanged(ListSelectionEvent e) {
						// Skips events fired while a selection is still being dragged.
						if (diffList.getValueIsAdjusting()) {
							return;
						}
						String text = ""; //$NON-NLS-1$
						String type = (String) diffList.getSelectedValue();
						if (type != null) {
							user.diffTypeSelected(type);
							// Shows the details of the first entry whose type matches, so entries
							// that share a type display the first one's details.
							for (Iterator it = ignoredDiffs.iterator(); it.hasNext(); ) {
								IgnoredTextDiff d = (IgnoredTextDiff) it.next();
								if (d.getType().equals(type)) {
									text = d.getDetails();
									break;
								}
							}
						}
						// Remove is enabled only while an entry is selected.
						removeButton.setEnabled(type != null);
						diffText.setText(text);
						diffText.setCaretPosition(0);
					}
				}
		);
		JPanel p = new JPanel(new BorderLayout());
		p.add(NL_CENTER, new JScrollPane(diffText));
		p.add(NL_WEST, new JScrollPane(diffList));
		p.setPreferredSize(new Dimension(500, 200));
		add(NL_CENTER, p);
		
		removeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				int idx = diffList.getSelectedIndex();
				if (idx < 0) {
					return;
				}
				// Removes the same index from the display model and the list, keeping the two
				// aligned.
				diff.removeElementAt(idx);
				ignoredDiffs.removeElementAt(idx);
				
			}
      	});

		inputPanel.add(removeButton);
	}

	public boolean apply() {
		// Always succeeds; TextDiffer stores the given vector as its ignored list.
		user.setIgnoredDiffs(ignoredDiffs);
		return true;
	}

	public void setEnabled(boolean enable) {
		super.setEnabled(enable);
		diffList.setEnabled(enable);
		diffText.setEnabled(enable);
	}
}
