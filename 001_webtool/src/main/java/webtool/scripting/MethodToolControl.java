package webtool.scripting;

import com.ellelia.gui.ToolControl;
import com.ellelia.scripting.UserMethod;
import com.ellelia.scripting.UserMethodControl;
import com.ellelia.util.Branch;

import java.awt.GridBagConstraints;

import javax.swing.JCheckBox;

/**
 * Control of a MethodTool: its name, the user method it runs (language, code and method) and
 * whether the method's return value tells success.
 */
public class MethodToolControl extends ToolControl
{
    private static final String STR_RETURN_VALUE_MEANS_SUCCESS =
        ScriptingConstants.get("return.value.means.success"); //$NON-NLS-1$

    /** Edits the tool's user method. */
    protected UserMethodControl methodControl;

    /** Whether the return value is the success indicator. */
    protected JCheckBox returnValueBox;

    public MethodToolControl(MethodTool tool)
    {
        super(tool);
    }

    /**
     * Adds the name panel, the user method editor and the success check box, each on its own row.
     */
    protected void addSubpanels()
    {
        super.addSubpanels();

        MethodTool tool = (MethodTool)getTool();

        methodControl = tool.getUserMethod().createUserMethodControl();
        c.gridx = 0;
        ++c.gridy;
        c.weightx = 1;
        c.weighty = 1;
        c.fill = GridBagConstraints.BOTH;
        c.gridwidth = GridBagConstraints.REMAINDER;
        bag.setConstraints(methodControl, c);
        add(methodControl);

        returnValueBox = new JCheckBox(STR_RETURN_VALUE_MEANS_SUCCESS,
            tool.returnValueMeansSuccess());
        ++c.gridy;
        c.weighty = 0;
        c.fill = GridBagConstraints.HORIZONTAL;
        bag.setConstraints(returnValueBox, c);
        add(returnValueBox);
    }

    /**
     * The method editor takes the extra height.
     */
    public int getWeightY()
    {
        return 1;
    }

    /**
     * Writes the name, the edited user method and the success setting into the tool.
     */
    public void apply()
    {
        super.apply();
        methodControl.apply();
        ((MethodTool)getTool()).setReturnValueMeansSuccess(returnValueBox.isSelected());
    }

    /**
     * Builds a new tool from what the control shows, without changing the controlled tool.
     * @param parent the branch the new tool and its method belong to
     */
    public MethodTool createMethodTool(Branch parent)
    {
        UserMethod method = methodControl.createUserMethod(parent);
        String name = getName();
        if (name == null || name.trim().length() == 0)
        {
            name = getTool().getName();
        }
        MethodTool tool = new MethodTool(name, method, returnValueBox.isSelected());
        tool.setParentBranch(parent);
        return tool;
    }

    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        methodControl.setEnabled(enabled);
        returnValueBox.setEnabled(enabled);
    }
}
