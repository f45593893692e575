/*
 * Dialog that asks whether an ignored XPath that names one indexed element should cover only that
 * element or every repeat of it. The constructor builds the text and radio buttons, then calls
 * display. onOk or onCancel records the choice as one of the RepeatedIgnoredXPathUtil action
 * codes, which getUserAction returns.
 */
package webtool.diff;

import com.ellelia.gui.OkCancelDialog;
import com.ellelia.swing.SwingUtil;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;

import webtool.app.WebtoolConstants;

class RepeatedIgnoredXPathDialog extends OkCancelDialog {

    private JTextArea messageComponent;

    private JRadioButton ignoreSelectedOnlyButton;

    private JRadioButton ignoreAllButton;

    /*
     * One of the action constants, ACTION_*,
     * defined by RepeatedIgnoredXPathUtil.
     */
    private int userAction = RepeatedIgnoredXPathUtil.ACTION_CANCEL;

    RepeatedIgnoredXPathDialog(String xpath,
            String[] elementNameAndIndex,
            String[] elementAllIndecies,
            String elementXPath) {

        super(WebtoolConstants.get("ignored.xpath.settings.compound", xpath));
        String message = WebtoolConstants.get("element.repeated.compound", elementXPath);
        String ignoreSelectedOnly = WebtoolConstants.get("ignore.selected.element.only", elementNameAndIndex);
        String ignoreAll = WebtoolConstants.get("ignore.all", elementAllIndecies);

        // Components must exist before initComponenets selects a button and layoutComponents
        // places them; display comes last so the dialog shows complete.
        createComponenets(message, ignoreAll, ignoreSelectedOnly);
        initComponenets();
        layoutComponents();
        display();
    }

    private void createComponenets(String message, String ignoreAll, String ignoreSelectedOnly) {
        messageComponent = new JTextArea(message);
        messageComponent.setEditable(false);

        ignoreSelectedOnlyButton = new JRadioButton(ignoreSelectedOnly);
        ignoreAllButton = new JRadioButton(ignoreAll);

        ButtonGroup group = new ButtonGroup();
        group.add(ignoreSelectedOnlyButton);
        group.add(ignoreAllButton);
    }

    private void initComponenets() {
        // Ignore all starts selected, so pressing OK without a change gives ACTION_IGNORE_ALL.
        this.ignoreAllButton.setSelected(true);
    }

    private void layoutComponents() {
        messageComponent.setLineWrap(true);
        messageComponent.setWrapStyleWord(true);
        // The read-only text area takes the pane's background so the wrapped message reads like a
        // label.
        messageComponent.setBackground(getContentPane().getBackground());
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.BOTH;
        c.insets.top = 4;
        c.insets.left = 4;
        c.insets.right = 4;
        c.insets.bottom = 5;
        c.weightx = 1.0;
        // The large vertical weight gives the message all the spare height; the buttons below use
        // zero weight and only fill horizontally.
        c.weighty = 10.0;

        //the location of newly added element within "optionsPanel"
        int row = 0;

        JPanel optionsPanel = new JPanel(gbl);
        SwingUtil.addComponent(optionsPanel, messageComponent, gbl, c, row, 0, 1, 1);
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        SwingUtil.addComponent(optionsPanel, ignoreAllButton, gbl, c, ++row, 0, 1, 1);
        SwingUtil.addComponent(optionsPanel, ignoreSelectedOnlyButton, gbl, c, ++row, 0, 1, 1);

        this.getContentPane().add(optionsPanel, BorderLayout.CENTER);
    }

    @Override
    protected void adjustSize() {
        // Fixed size of 400 by 300 pixels.
        setSize(400, 300);
    }

    @Override
    protected void onCancel() {
        this.userAction = RepeatedIgnoredXPathUtil.ACTION_CANCEL;
        dispose();
    }

    @Override
    protected void onOk() {
        // The two buttons share a ButtonGroup, so when Ignore all is not selected the other option
        // is taken to be chosen.
        if (ignoreAllButton.isSelected()) {
            this.userAction = RepeatedIgnoredXPathUtil.ACTION_IGNORE_ALL;
        } else {
            this.userAction = RepeatedIgnoredXPathUtil.ACTION_IGNORE_SELECTED_ONLY;
        }
        dispose();
    }

    public int getUserAction() {
        return userAction;
    }

}
