/*
 * Swing panel for choosing a language and editing a UserClass's code. The combo box lists only
 * languages that support newInstance. A card panel holds one code control per language, named by
 * the language's toString. Choosing a language shows its card, and the single visible card counts
 * as the current control. apply writes that control's code back into the UserClass.
 */
package com.ellelia.scripting;

import com.ellelia.gui.Applyable;
import com.ellelia.util.AppFeatureProvider;
import com.ellelia.util.AppLogger;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

public class UserClassControl extends JPanel implements Applyable {
	private JComboBox languageBox;
	private JPanel codePanel;
	private UserClass userClass;
	private CardLayout cards;

	public UserClassControl(UserClass userClass) {
		this.userClass = userClass;
		GridBagLayout bag = new GridBagLayout();
		setLayout(bag);
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.NORTHWEST;
		c.gridx = GridBagConstraints.RELATIVE;
		c.gridy = GridBagConstraints.RELATIVE;
		c.fill = GridBagConstraints.BOTH;
		c.insets = new Insets(2, 2, 2, 2);
		c.weightx = 0.0;
		c.gridwidth = 1;
		c.weighty = 0.0;
		setBorder(new EmptyBorder(4, 4, 4, 4));
		setPreferredSize(new Dimension(460, 360));

		JLabel label = new JLabel(ScriptingConstants.get("language")); //$NON-NLS-1$
		bag.setConstraints(label, c);
		add(label);

		ScriptingLanguageManager scriptingManager = AppFeatureProvider.getAppFeature(ScriptingLanguageManager.class);
		// Only these languages are offered because UserClass.newInstance hands off to its code's
		// newInstance.
		LanguageFilter filter = new LanguageFilter() {
			public boolean accepts(UserLanguage lang) {
				return lang.supportsNewInstance();
			}
		};
		UserLanguage[] languages = scriptingManager.getLanguages(filter);
		languageBox = new JComboBox<>(languages);
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.weightx = 1.0;
		bag.setConstraints(languageBox, c);
		add(languageBox);

		cards = new CardLayout();
		codePanel = new JPanel(cards);
		// Each language gets a fresh, empty code control, keyed by the same string that
		// languageChanged later passes to cards.show.
		for (int i = 0; i < languages.length; i++) {
			UserCode code = languages[i].createUserCode();
			UserCodeControl control = code.createControl(null);
			control.setBorder(new TitledBorder(ScriptingConstants.get("implementation")));
			codePanel.add(control, languages[i].toString());
		}
		c.weighty = 1.0;
		bag.setConstraints(codePanel, c);
		add(codePanel);

		// The existing code gets its own control, added under its language's name. CardLayout then
		// maps that name to the new control, so choosing that language shows the existing code
		// rather than the blank one.
		UserCode code = userClass.getUserCode();
		if (code != null) {
			UserCodeControl control = code.createControl(null);
			control.setBorder(new TitledBorder(ScriptingConstants.get("implementation")));
			UserLanguage lang = scriptingManager.getLanguage(code.getLanguageClass());
			codePanel.add(control, lang.toString());
			languageBox.setSelectedItem(lang);
		}
		// The listener reacts only to SELECTED, which skips the DESELECTED event that also fires
		// on every change.
		languageBox.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent event) {
				if (event.getStateChange() == ItemEvent.SELECTED) {
					languageChanged();
				}
			}
		});
		// Called directly because the first selection, whether the combo's first item or the
		// preset language, was made before the listener existed and fired no event.
		languageChanged();
	}

	protected void languageChanged() {
		cards.show(codePanel, languageBox.getSelectedItem().toString());
		getCurrentUserCodeControl();
	}

	/**
	 * CardLayout makes only the shown card visible, so the first visible control is the current
	 * one. For example, after showing the second language's card, the first card is hidden and the
	 * loop returns the second.
	 */
	protected UserCodeControl getCurrentUserCodeControl() {
		for (int i = 0; i < codePanel.getComponentCount(); i++) {
			Component child = codePanel.getComponent(i);
			if (child.isVisible() && (child instanceof UserCodeControl)) {
				return (UserCodeControl)child;
			}
		}
		// When no card is visible, this is logged and null is returned; callers check for null.
		AppLogger.firewall(ScriptingConstants.get("no.current.control")); //$NON-NLS-1$
		return null;
	}

	/**
	 * The control's apply runs first and then the UserClass takes the control's code, so switching
	 * language and applying replaces the code with one in the new language.
	 */
	public void apply() {
		UserCodeControl control = getCurrentUserCodeControl();
		if (control != null) {
			control.apply();
			userClass.setUserCode(control.getUserCode());
		}
	}

	protected void evaluate() {
		UserCodeControl control = getCurrentUserCodeControl();
		if (control instanceof ScriptedCodeControl) {
			((ScriptedCodeControl)control).evaluateInput();
		}
	}

	/**
	 * Only the current control is changed; hidden cards keep their old enabled state.
	 */
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		languageBox.setEnabled(enabled);
		codePanel.setEnabled(enabled);
		UserCodeControl control = getCurrentUserCodeControl();
		if (control != null) {
			control.setEnabled(enabled);
		}
	}
}
