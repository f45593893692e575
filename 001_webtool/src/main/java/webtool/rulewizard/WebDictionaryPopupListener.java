/*
 * Builds the dictionary tree's popup menu by adding items to the base class's menu for
 * auto-creating a rule, hiding the documentation window, closing the tab and regenerating the
 * dictionary. Each item is added only when its own condition holds. The actions work on the
 * inherited dictionary and context and on the given DictionaryTab.
 */
package webtool.rulewizard;

import com.ellelia.gui.ActiveTree;
import com.ellelia.gui.TabManager;
import com.ellelia.util.AppFeatureProvider;
import com.ellelia.util.AppLogger;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import webtool.app.WebtoolConstants;

import wizard.node.NodeDictionary;
import wizard.rule.Rule;
import wizard.rule.RuleOpener;
import wizard.rule.WizardLicense;
import wizard.rule.gui.DictionaryPopupListener;

/**
 * Popup listener for the dictionary tree.
 */
public class WebDictionaryPopupListener extends DictionaryPopupListener {

	private static final String STR_CLOSE = WebtoolConstants.get("close");

	private static final String STR_REGENERATE_DICTIONARY =
		WebtoolConstants.get("regenerate.dictionary");

	private static final String STR_DICTIONARY_REGENERATION_CANCELED =
		WebtoolConstants.get("dictionary.regeneration.canceled");

	private static final String STR_HIDE_DOCUMENTATION_WINDOW =
		WebtoolConstants.get("hide.documentation.window");

	protected DictionaryTab nodeTab;

	public WebDictionaryPopupListener(
	    NodeDictionary dict,
	    ActiveTree tree,
	    DictionaryTab tab) {
		super(dict, tree);
		nodeTab = tab;
	}

	protected JPopupMenu createPopupMenu() {
		JPopupMenu menu = super.createPopupMenu();
		JMenuItem item;

		// Auto-create appears only when the context has creators, showAutoCreate is set and the
		// license is not read-only.
		if (context.creatorCount() > 0 && showAutoCreate
			&& !WizardLicense.isReadOnly()) {

			item = new JMenuItem(STR_AUTO_CREATE + "...");

			item.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Each click puts a new empty rule and an empty sample into the shared
					// context. Nothing opens if no RuleOpener is registered.
					Rule rule = new Rule(dictionary);
					context.setRule(rule);
					context.setSample("");

					RuleOpener opener =
						(RuleOpener) AppFeatureProvider
							.getAppFeature(RuleOpener.class);
					if (opener != null) {
						opener.openRule(context);
					}
				}
			});

			menu.add(item);
		}

		item = new JMenuItem();
		// The item is added only while the documentation window is showing, so toggling it hides
		// the window. invokeLater defers the toggle until after the menu action, and then focus
		// returns to the tree.
		if (nodeTab.documentationWindowIsShowing()) {
			item.setText(STR_HIDE_DOCUMENTATION_WINDOW);
			item.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							nodeTab
								.showDocumentationWindow(!nodeTab
									.documentationWindowIsShowing());
							nodeTree.grabFocus();
						}
					});
				}
			});
			menu.add(item);
		}

		TabManager manager =
			(TabManager) AppFeatureProvider.getAppFeature(TabManager.class);

		// Close is offered only when a TabManager feature is registered.
		if (manager != null) {
			item = new JMenuItem(STR_CLOSE);
			item.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					nodeTab.close();
				}
			});
			menu.add(item);
		}

		if (dictionary.isRegeneratable()) {
			item = new JMenuItem(STR_REGENERATE_DICTIONARY);
			item.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					webtool.xml.XMLDictionaryCreator dc =
						new webtool.xml.XMLDictionaryCreator();

					// An I/O error shows its message, and an interruption is reported as a
					// cancelled regeneration.
					try {
						dc.regenerate(dictionary);
					} catch (IOException ioe) {
						AppLogger
							.showMessage(ioe.getMessage());
					} catch (InterruptedException ie) {
						AppLogger
							.showMessage(STR_DICTIONARY_REGENERATION_CANCELED);
					}
				}
			});
			menu.add(item);
		}

		return menu;
	}

}
