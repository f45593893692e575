/*
 * Adds three check boxes below the standard tool settings, each starting from the tool's current
 * value, and copies their states back to the tool only when apply is called.
 */
package webtool.tool;

import com.ellelia.gui.ToolControl;

import javax.swing.JCheckBox;

import webtool.app.WebtoolConstants;

/**
 * The control of a {@link TestPathTool}: its name, whether the items of the path are checked
 * against their regression controls (ignoring whitespace or not), and whether the messages of
 * the run are shown.
 */
public class TestPathToolControl extends ToolControl
{
    private static final String STR_CHECK_CONTROLS = WebtoolConstants.get("regression.controls.logic.conf");
    private static final String STR_IGNORE_WHITESPACE = WebtoolConstants.get("ignore.whitespace");
    private static final String STR_SHOW_MESSAGES = WebtoolConstants.get("show.messages");

    private JCheckBox checkControls;
    private JCheckBox ignoreWhitespace;
    private JCheckBox showMessages;

    public TestPathToolControl(TestPathTool tool)
    {
        super(tool);
    }

    /**
     * Extends the inherited subpanels rather than replacing them, so the inherited rows come first
     * and the boxes follow.
     */
    protected void addSubpanels()
    {
        super.addSubpanels();
        TestPathTool tool = (TestPathTool) getTool();

        checkControls = new JCheckBox(STR_CHECK_CONTROLS, tool.getCheckControls());
        // Each box moves the shared grid constraints one row down, so the boxes stack in the order
        // they are created.
        ++c.gridy;
        bag.setConstraints(checkControls, c);
        add(checkControls);

        ignoreWhitespace = new JCheckBox(STR_IGNORE_WHITESPACE, tool.getIgnoreWhitespace());
        ++c.gridy;
        bag.setConstraints(ignoreWhitespace, c);
        add(ignoreWhitespace);

        showMessages = new JCheckBox(STR_SHOW_MESSAGES, tool.getShowMessages());
        ++c.gridy;
        bag.setConstraints(showMessages, c);
        add(showMessages);
    }

    public void apply()
    {
        super.apply();
        TestPathTool tool = (TestPathTool) getTool();
        // Until apply runs, toggling a box changes nothing on the tool.
        tool.setCheckControls(checkControls.isSelected());
        tool.setIgnoreWhitespace(ignoreWhitespace.isSelected());
        tool.setShowMessages(showMessages.isSelected());
    }

    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        // Guards calls made before addSubpanels has created the boxes; all three are created
        // together, so testing one is enough.
        if (checkControls != null) {
            checkControls.setEnabled(enabled);
            ignoreWhitespace.setEnabled(enabled);
            showMessages.setEnabled(enabled);
        }
    }
}
