/*
 * Provides the control panel for a FunctionalTestingTool on top of RefreshToolControl. It can wrap
 * itself in a new ControlDialog owned by either a frame or a dialog, and it supplies the localized
 * "tools" string as its label.
 */
package webtool.tool.gui;

import com.ellelia.gui.ControlDialog;

import javax.swing.JDialog;
import javax.swing.JFrame;

import webtool.app.WebtoolConstants;
import webtool.tool.FunctionalTestingTool;

/**
 * Control panel for the functional testing tool.
 */
public class FunctionalTestingToolControl extends RefreshToolControl {
    private static final String STR_TOOLS = WebtoolConstants.get("tools");

    public FunctionalTestingToolControl(FunctionalTestingTool tool) {
        super(tool, "satool.htm");
    }

    /**
     * Each overload builds a new ControlDialog around this panel, and neither keeps a reference to
     * it.
     */
    public ControlDialog getControlDialog(JFrame frame) {
        return new ControlDialog(frame, this);
    }
    
    public ControlDialog getControlDialog(JDialog owner) {
        return new ControlDialog(owner, this);
    }

    protected String getToolLabel() {
        return STR_TOOLS;
    }
}
