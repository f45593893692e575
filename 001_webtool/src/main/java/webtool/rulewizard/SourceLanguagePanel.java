/*
 * Lays out a label and a caller-supplied combo box side by side, left-aligned.
 */
package webtool.rulewizard;

import java.awt.FlowLayout;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A label and the selector of the sample's source language.
 */
public class SourceLanguagePanel extends JPanel {

    private final JComboBox selector;

    public SourceLanguagePanel(String label, JComboBox selector) {
        super(new FlowLayout(FlowLayout.LEFT));
        // Keeps the caller's own combo box, so getSelector returns that same object.
        this.selector = selector;
        add(new JLabel(label));
        add(selector);
    }

    public JComboBox getSelector() {
        return selector;
    }
}
