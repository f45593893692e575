/*
 * Tree cell renderer that draws every cell with one shared panel holding a check box, an icon
 * label and a text label, refilling those components on each call instead of creating new ones.
 * Assertion nodes show their enabled state, icon and brief description; other nodes hide the check
 * box and show a folder icon chosen by the expanded flag. Selection colours come from the
 * DefaultTreeCellRenderer settings but are applied only to the text label, and getCheckBoxBounds
 * returns the check box bounds within the shared panel.
 */
package webtool.policy.gui;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

import webtool.app.WebtoolApp;
import webtool.policy.PolicyConfigurationAssertion;

/**
 * This renderer reuses the same rendereing components (JPanel, JCheckBox,
 * JLabel) for each cell and only assigns the label the values from the tree.
 */
public class PolicyAssertionTreeCellRenderer extends DefaultTreeCellRenderer {
	// ~ Static fields/initializers .....................................................................................................

	private static final String NL_ICON_FOLDER = "collapse";
	private static final String NL_ICON_FOLDER_EXPANDED = "expand";
	/**
	 * Both icons are fetched when the class loads, so the application instance must already exist
	 * the first time this class is used.
	 */
	private static final Icon ICON_FOLDER = WebtoolApp.getWebtoolApp().getIcon(NL_ICON_FOLDER); 
	private static final Icon ICON_FOLDER_EXPANDED = WebtoolApp.getWebtoolApp().getIcon(NL_ICON_FOLDER_EXPANDED);
    
    private JPanel            labelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
    private JCheckBox         checkBox;
    private JLabel            iconLabel;
    private JLabel            textLabel;

    // ~ Constructors ...................................................................................................................

    PolicyAssertionTreeCellRenderer() {
        super();
        // The panel and check box stay transparent so the tree background shows through; only the
        // text label is ever painted opaque.
        labelPanel.setOpaque(false);
        checkBox = new JCheckBox();
        checkBox.setMargin(new Insets(0, 0, 0, 0));
        checkBox.setOpaque(false);
        iconLabel = new JLabel();
        textLabel = new JLabel();
        labelPanel.add(checkBox);
        labelPanel.add(iconLabel);
        labelPanel.add(textLabel);
    }

    // ~ Methods ........................................................................................................................

    /**
     * @return the bounds of the check box
     */
    public Rectangle getCheckBoxBounds() {
        return checkBox.getBounds();
    }

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row,
            boolean hasFocus) {

        // The cast requires every node in the tree to be a DefaultMutableTreeNode; any other node
        // type throws ClassCastException here.
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
        Object obj = node.getUserObject(); 
        if (obj instanceof PolicyConfigurationAssertion) {
            PolicyConfigurationAssertion assertion = (PolicyConfigurationAssertion) obj;
            // Each branch sets every component it uses because the same components still hold the
            // previous cell's values; without setVisible(true) the check box would stay hidden
            // after a folder row.
            checkBox.setVisible(true);
            checkBox.setSelected(assertion.isEnabled());
            iconLabel.setIcon(assertion.getIcon());
            textLabel.setText(assertion.getBriefDescription());
        } else {
            checkBox.setVisible(false);
            // Non-assertion rows take their text from the node's own toString().
            iconLabel.setIcon(expanded ? ICON_FOLDER_EXPANDED : ICON_FOLDER);
            textLabel.setText(value.toString());
        }

        // make sure regrdless of selection of this instance of this cellrenderer we stick to the tree's color scheme
        if (selected) {
            textLabel.setOpaque(true);
            textLabel.setForeground(getTextSelectionColor());
            textLabel.setBackground(getBackgroundSelectionColor());
        } else {
            textLabel.setOpaque(false);
            textLabel.setForeground(getTextNonSelectionColor());
            textLabel.setBackground(getBackgroundNonSelectionColor());
        }

        // The same panel instance is returned for every row, so it only describes the most
        // recently rendered cell.
        return labelPanel;
    }

}
