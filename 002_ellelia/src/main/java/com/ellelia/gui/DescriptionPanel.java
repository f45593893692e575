package com.ellelia.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

/**
 * Panel containing wizard navigation information
 * and a description of the current wizard panel.  The description of the current
 * panel is set using the DescriptionProvider interface.  Panels that are added to
 * WizardControls that implement DescriptionProvider will set the description when it
 * becomes the current panel.
 *
 */
public class DescriptionPanel extends JPanel implements ComponentListener {

    private final static String NL_DESCRIPTION_FONT = "DialogInput";
    
    private JLabel currentStep;
    private JLabel header;
    private JPanel headerPanel;
    private JTextArea text;
    private JScrollPane textScrollPane;

    private DescriptiveWizardControl owner;

    /**
     * @param owner the control that created this description panel and owns the wizard
     */
    public DescriptionPanel(DescriptiveWizardControl owner) {
        this.owner = owner;
        
        // initComponents must run first, because layoutComponents adds the fields it creates.
        initComponents();
        layoutComponents();
    }

    /**
     * Initializes the components of the panel
     */
    private void initComponents() {
        headerPanel = new JPanel();

        setLayout(new BorderLayout());

        currentStep = new JLabel();
        currentStep.setBorder(new EmptyBorder(2, 2, 2, 2));
        currentStep.setHorizontalAlignment(SwingConstants.LEFT);

        header = new JLabel();
        header.setBorder(new EmptyBorder(2, 5, 5, 5));
        // Header font is 1.5 times the default size, truncated. For example, 12 becomes 18.
        header.setFont(new Font(header.getFont().getFontName(), Font.BOLD,
                (int)(header.getFont().getSize() * 1.5)));

        text = new JTextArea(13, 15);
        // The minimum size is the viewport size for the 13-row, 15-column area.
        text.setMinimumSize(text.getPreferredScrollableViewportSize());
        // This uses the already enlarged header size. With a base of 12, the header is 18 and the
        // text is 18 × 0.75 = 13.5, truncated to 13.
        text.setFont(new Font(NL_DESCRIPTION_FONT, Font.PLAIN,
                             (int)(header.getFont().getSize() * 0.75)));
        text.setBorder(new CompoundBorder(
                new EmptyBorder(0, 5, 0, 0),
                new CompoundBorder(
                    new BevelBorder(BevelBorder.LOWERED),
                    new EmptyBorder(5, 5, 5, 5))));
        text.setPreferredSize(new Dimension(200, 200));

        text.setEditable(false);
        text.setLineWrap(true);
        text.setWrapStyleWord(true);
        text.setBackground(header.getBackground());
        
        // Horizontal scrolling is off, so the line wrap set above keeps long lines inside the
        // view.
        textScrollPane = new JScrollPane(text,
                JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        textScrollPane.setBorder(new EmptyBorder(0,0,0,0));
        textScrollPane.setPreferredSize(new Dimension(160, 100));

    }

    /**
     * Layout out the components of the panel.
     */
    private void layoutComponents() {
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();

        headerPanel.setLayout(gbl);

        gbc.anchor = GridBagConstraints.WEST;
        // The step label sits on row 1 and the header on row 2.
        gbc.gridy = 1;
        gbc.gridwidth = 1;
        gbc.weightx = 1.0;
        headerPanel.add(currentStep, gbc);
        gbc.gridy++;
        headerPanel.add(header, gbc);

        add(headerPanel, BorderLayout.NORTH);
        add(textScrollPane, BorderLayout.CENTER);
    }

    /* (non Javadoc)
     * @see java.awt.event.ComponentListener#componentHidden(java.awt.event.ComponentEvent)
     */
    public void componentHidden(ComponentEvent e) {
    }

    /* (non Javadoc)
     * @see java.awt.event.ComponentListener#componentMoved(java.awt.event.ComponentEvent)
     */
    public void componentMoved(ComponentEvent e) {
    }

    /* (non Javadoc)
     * @see java.awt.event.ComponentListener#componentResized(java.awt.event.ComponentEvent)
     */
    public void componentResized(ComponentEvent e) {
    }

    /* (non Javadoc)
     * @see java.awt.event.ComponentListener#componentShown(java.awt.event.ComponentEvent)
     */
    public void componentShown(ComponentEvent e) {
        // The shown component must implement DescriptionProvider, or the cast throws
        // ClassCastException.
        DescriptionProvider provider =
               (DescriptionProvider)e.getComponent();
        setDescription(provider);
    }

    /**
     * Sets the description components of the panel with information obtained
     * from the DescripionProvider interface.
     * @param provider the DescriptionProvider containing the description
     */
    public void setDescription(DescriptionProvider provider) {
        // Shows a 1-based step. Panel index 0 of 4 gives "1" and "4".
        setStep(GuiConstants.get("step.of", new String[] {
                Integer.toString(owner.getCurrentPanelIndex() + 1),
                Integer.toString(owner.getNumberOfPanels()) }));
        setHeader(provider.getDescriptionHeader());
        setText(beautifyDescription(provider.getDescriptionText()));
    }

    /**
     * Sets the current panel label
     * @param step The label of the current panel
     */
    public void setStep(String step) {
        currentStep.setText(step);
    }

    /**
     * Sets the current panel title
     * @param header the title of the current panel
     */
    public void setHeader(String header) {
        this.header.setText(header);
    }

    /**
     * Sets the current panel description text
     * @param text the description of the current panel
     */
    public void setText(String text) {
        this.text.setText(text);
    }
    
    /**
     * Each entry becomes an indented bullet line ending in a newline. For example, {"a","b"} gives
     * "   • a\n   • b\n", and an empty array gives "".
     */
    private String beautifyDescription(String[] description) {
    	StringBuffer newDescription = new StringBuffer();
        for (int i = 0 ; i < description.length; i++) {
            newDescription.append("   \u2022 ");
            newDescription.append(description[i]);
            newDescription.append("\n");
        }
        return newDescription.toString();
    }
}
